/*
 * A Dialog subclass that offers two popups. viewInfo shows a message built from a caller-supplied
 * layout. submittheCandidates shows a top-anchored, half-screen list of selected host
 * organisations whose entries can be deleted. A confirm listener has to be set with setOnClick
 * before viewInfo runs, because viewInfo reads it only once while wiring the button. The map
 * passed to the constructor is changed in place when entries are deleted.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.adapter.OmnipotentAdapter;
import com.example.risenstapp.adapter.OmnipotentViewHodler;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.model.OrgAndAct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DialogUtil extends Dialog implements View.OnClickListener {
    /**
     * Left null by the protected constructor, so viewInfo and submittheCandidates need one of the
     * other constructors.
     */
    Context mContext;
    View.OnClickListener listener;//定义监听
    /**
     * Set only by the map constructor, and submittheCandidates reads it without a null check.
     */
    private LinkedHashMap<String, OrgAndAct> orgMapAct;//主办机构主办活动
    private ImageView imgClose;

    protected DialogUtil(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DialogUtil(Context context) {
        super(context);
        this.mContext = context;
    }

    //通过构造器对主办机构传送数据
    public DialogUtil(Context context, LinkedHashMap<String, OrgAndAct> map) {
        super(context, R.style.diag);
        this.mContext = context;
        this.orgMapAct = map;
    }

    public DialogUtil(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    /**
     * 自定义dialog
     */
    public void viewInfo(int view, String msgContext, boolean ifSure) {
        // view is a layout resource id that must contain tvMsgContext, btnConfirm and btnCance,
        // which are looked up after the dialog is shown.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(view, null);
        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle("系统提示");
        setContentView(v);
        // A failure to show is ignored, and the buttons are still wired afterwards.
        try {
            show();
        } catch (Exception e) {

        }
        TextView tvMsgContext = (TextView) v.findViewById(R.id.tvMsgContext);
        Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
        Button btnCance = (Button) v.findViewById(R.id.btnCance);

        // With ifSure false, the confirm button is hidden and any listener is ignored.
        if (!ifSure) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            // Without a listener, a toast is shown and the confirm button stays without a handler.
            if (listener == null) {//检测事件有没有传入，很关键很重要！！
                Toast.makeText(mContext, "请传入点击事件", Toast.LENGTH_SHORT).show();
            } else {
                btnConfirm.setOnClickListener(listener);
            }
        }

        tvMsgContext.setText(msgContext);
        // Cancel calls getIndexViewId on mContext cast to IndexActivity, so this variant needs an
        // IndexActivity context; it does not dismiss the dialog itself.
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) mContext).getIndexViewId();
            }
        });

    }

    /**
     * 自定义dialog
     */
    public void viewInfo(int view, String msgContext, boolean ifSure, int id) {
        // Works like the other viewInfo, except that id 0 relabels both buttons and cancel
        // dismisses the dialog.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(view, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTitle("系统提示");
        setContentView(v);
        try {
            show();
        } catch (Exception e) {

        }
        TextView tvMsgContext = (TextView) v.findViewById(R.id.tvMsgContext);
        Button btnConfirm = (Button) v.findViewById(R.id.btnConfirm);
        Button btnCance = (Button) v.findViewById(R.id.btnCance);
        // Any id other than 0 keeps the button texts from the layout.
        if (id == 0) {
            btnConfirm.setText("确定");
            btnCance.setText("取消");
        }

        if (!ifSure) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            if (listener == null) {//检测事件有没有传入，很关键很重要！！
                Toast.makeText(mContext, "请传入点击事件", Toast.LENGTH_SHORT).show();
            } else {
                btnConfirm.setOnClickListener(listener);
            }
        }

        tvMsgContext.setText(msgContext);
        btnCance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 已提交主办机构
     */
    public void submittheCandidates(Activity a, final SelMuchAdapter adapterSeldept) {
        // An empty map shows nothing at all.
        if (orgMapAct.size() > 0) {
            // The values are copied into a list so that the adapter and the delete handler can
            // address entries by position.
            final List<OrgAndAct> list = new ArrayList<OrgAndAct>();
            for (OrgAndAct o : orgMapAct.values()) {
                list.add(o);
            }
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.TOP);
            // With TOP gravity this offsets the dialog 100 pixels down from the top of the screen.
            lp.y = 100;
            WindowManager mWindowManager =
                    (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            lp.width = mWindowManager.getDefaultDisplay().getWidth();

            // Full display width and half its height, for example 1080x1920 gives 1080x960.
            lp.height = mWindowManager.getDefaultDisplay().getHeight() / 2;

            dialogWindow.setAttributes(lp);
            setCancelable(true);


            LayoutInflater inflater = a.getLayoutInflater();
            LinearLayout contentView = (LinearLayout) inflater.inflate(
                    R.layout.submitthe_candidates, null);
            imgClose = (ImageView) contentView.findViewById(R.id.close);
            // Registers this dialog as the close icon's handler, so a tap runs onClick below.
            imgClose.setOnClickListener(this);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView
                    .getLayoutParams();
            // Inflating with a null parent normally leaves the layout params unset, so this
            // fallback sizes the content to the window's width and height.
            if (contentView.getLayoutParams() == null) {
                layoutParams = new LinearLayout.LayoutParams(lp.width,
                        lp.height);
            }
            contentView.setLayoutParams(layoutParams);

            ListView listview = (ListView) contentView.findViewById(R.id.listview);
            listview.setAdapter(new OmnipotentAdapter<OrgAndAct>(list, mContext,
                    R.layout.submitthe_candidates_list_item) {
                @Override
                public void cutomeView(final OrgAndAct t, OmnipotentViewHodler omnipotentViewHodler, final int position) {
                    TextView txt = (TextView) omnipotentViewHodler.getView(R.id.tv_ActOrg);
                    txt.setText(t.getCractFullName());
                    ImageView imageView = (ImageView) omnipotentViewHodler.getView(R.id.iv_delete);
                    //删除已选主办机构
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry from the shared map by uuid, unchecks the first
                            // matching item in adapterSeldept, and only then removes it from the
                            // list, because the uuid is read from list.get(position) before that
                            // removal.
                            orgMapAct.remove(list.get(position).getUuid());
                            for (OrgAndAct item : adapterSeldept.getList()) {
                                if (item.getUuid().equals(list.get(position).getUuid())) {
                                    item.setIschecked(false);
                                    adapterSeldept.notifyDataSetChanged();
                                    break;
                                }
                            }
                            list.remove(position);
                            // Refreshing rebinds the rows, so each delete handler captures the
                            // position it currently shows.
                            notifyDataSetChanged();
                        }
                    });
                }
            });
            setContentView(contentView);
            show();
        }
    }

    /**
     * 定义接口，在Activity对事件进行设置；
     */
    public interface ConfirmApi {//传入确定事件
        void setConfirmApi(View.OnClickListener listener);
    }

    /**
     * Must be called before viewInfo for the confirm button to get this listener.
     */
    public void setOnClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

    }
}
