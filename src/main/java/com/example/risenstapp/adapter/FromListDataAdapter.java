/*
 * Builds list rows from a ConfigModel and a FromListData that holds one string map per row. Config
 * fields are written as "[ds.key]"; the code strips that wrapper and uses the rest as a key into
 * the row map. getView inflates a new row on each call. It sizes the visible part to the window
 * width and the hidden action strip to a fifth of the window per slide item. A tap either slides
 * the row back or dispatches the configured action through ActionUtil, and a "refresh" broadcast
 * with isSuccess true redraws the list.
 */
package com.example.risenstapp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Row adapter for a list whose rows slide sideways to reveal up to two action buttons. The model
 * is static, so every instance shares the last one set by any of them; each keeps its own data.
 */
public class FromListDataAdapter extends BaseAdapter {
    /**
     * Listeners read this at click time, not bind time, so a later setModel or constructor call
     * changes what rows already on screen do when tapped.
     */
    private static ConfigModel model;
    private FromListData data;
    Context mContext;
    WindowsManagerUtil windowsManagerUtil;
    /**
     * Pixel width of the hidden action strip; zero when no slide items are configured, which
     * collapses it.
     */
    int menusChilWidth;
    ActionUtil util;
    IndexDictionaries dictionaries;
    public broadcastReceiver br;

    private static int index = 0;

    /**
     * Computes the strip width once from the window width: a 1080-pixel window gives 216 per item,
     * so two items give 432.
     */
    public FromListDataAdapter(Context context,ConfigModel model, ActionUtil util) {
        this.util = util;
        dictionaries = new IndexDictionaries();
        this.mContext = context;
        this.model = model;
        this.windowsManagerUtil = new WindowsManagerUtil(context);
        int windowsWidth = windowsManagerUtil.getWindowsWidth();
        int width = windowsWidth / 5;
        data = null;
        // A null at any step of menus, leftSlideMenu or items leaves the width at zero.
        if (model.viewDesign.menus==null){
            menusChilWidth = 0;
        }else if (model.viewDesign.menus.leftSlideMenu == null){
            menusChilWidth = 0;
        }else if (model.viewDesign.menus.leftSlideMenu.items == null){
            menusChilWidth = 0;
        }else {
            menusChilWidth = model.viewDesign.menus.leftSlideMenu.items.size()*width;
        }

        // The receiver is tied to the context passed here and listens only for the "refresh"
        // action.
        IntentFilter intentFilter = new IntentFilter("refresh");
        this.br = new broadcastReceiver();
        context.registerReceiver(br, intentFilter);
    }

    /**
     * Replaces the model for every instance, including listeners on rows already drawn.
     */
    public static void setModel(ConfigModel config){
        model = config;
    }

    @Override
    public int getCount() {
        // Reports no rows until setData has supplied a list with a non-null data field, so getView
        // is never asked for a row before then.
        return data != null && data.data != null ? data.data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed here; callers reach them through getData.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This local map shadows the data field. Inside getView and its listeners, "data"
        // is the row map, not the whole list.
        final Map<String, String> data = this.data.data.get(position);

        // convertView is not reused, so each bind inflates a fresh row and starts from the
        // layout's defaults.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fromlistdata, null);
        final MyScrollView msv = (MyScrollView) ViewHolder.get(view, R.id.msv);
        RelativeLayout rlLeft = (RelativeLayout) ViewHolder.get(view, R.id.rlLeft);
        // The visible part is exactly one window wide, which keeps the action strip off screen to
        // its right until the row is scrolled.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        rlLeft.setLayoutParams(lp);
        rlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the row is slid open (currentPage above zero), a tap only slides it back
                // and runs no action.
                if (msv.currentPage > 0) {
                    msv.prePage();
                } else {
                    // 若一层模型list下有附件属性
                    if (String.valueOf(model.viewDesign.body.contentList.onClick).contains("openRSAttachment")) {
                        // Attachment targets skip the read flag and the item id and pass a fixed
                        // caption.
                        util.setOnclick(model.viewDesign.body.contentList.onClick, "附件预览", null, "", "");
                    } else {
                        // Stripping turns "[ds.readFlag]" into "readFlag"; a null config becomes
                        // the text "null".
                        String isRead = String.valueOf(model.viewDesign.body.contentList.isRead);
                        isRead = isRead.replace("[ds.", "");
                        isRead = isRead.replace("]", "");

                        // The row is marked read before dispatch, so the redraw shows its title
                        // without the red colour.
                        if (data.containsKey(isRead)) {
                            data.put(isRead, "1");
                            notifyDataSetChanged();
                        }
                        //判断有没有action动作
                        String actionItemId = String.valueOf(model.viewDesign.body.contentList.itemId).replace("[ds.", "").replace("]", "");
                        // With no action configured (null or empty) the onClick field decides;
                        // otherwise action names a row field whose value is the target.
                        if (String.valueOf(model.viewDesign.body.contentList.action).equals("null") | String.valueOf(model.viewDesign.body.contentList.action).equals("")) {
                            // 判断点击元素是否带参数
                            if (model.viewDesign.body.contentList.onClick.indexOf("[ds.") == 0) {
                                // The stripped onClick is a row key, and that row's value is the
                                // real target string.
                                String url = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
                                url = (String) data.get(url);
                                // Targets containing openRSView go to getConfigInfo with the row's
                                // item id; any other target goes to setOnclick with the row's
                                // title as caption.
                                if (url.contains("openRSView")) {
                                    String idKey = data.get(actionItemId);
                                    util.getConfigInfo(url, idKey);
                                } else {
                                    String title = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                                    String caption = data.get(title);
                                    util.setOnclick(url, caption, null, "", "");
                                }

                            } else if (!(String.valueOf(model.viewDesign.body.contentList.onClick).equals("") | String.valueOf(model.viewDesign.body.contentList.onClick).equals("null"))) {
                                if (model.viewDesign.body.contentList.onClick.contains("openRSView")) {
                                    String rsViewId = data.get(actionItemId);
                                    util.getConfigInfo(model.viewDesign.body.contentList.onClick, rsViewId);
                                } else if (model.viewDesign.body.contentList.onClick.contains("openWebView")) {
                                    // For example, with itemId "[ds.id]" and onClick
                                    // "openWebView([ds.id])", stripping gives "openWebView(id)"
                                    // and a row id of 42 gives "openWebView(42)".
                                    String url = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
                                    String uu = data.get(actionItemId);
                                    url = url.replace(actionItemId, uu);
                                    String title = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                                    String caption = data.get(title);
                                    util.setOnclick(url, caption, null, "", "");
                                } else {
                                    // Caption here is the raw config title text, not a row value.
                                    util.setOnclick(model.viewDesign.body.contentList.onClick, model.viewDesign.body.contentList.title, null, "", "");
                                }

                            }
                        } else {
                            // Same split as the onClick field reference above: openRSView goes to
                            // getConfigInfo, anything else to setOnclick.
                            String url = model.viewDesign.body.contentList.action.replace("[ds.", "").replace("]", "");
                            url = (String) data.get(url);

                            if (url.contains("openRSView")) {
                                String idKey = data.get(actionItemId);
                                util.getConfigInfo(url, idKey);
                            } else {
                                String title = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                                String caption = data.get(title);
                                util.setOnclick(url, caption, null, "", "");
                            }
                        }
                    }
                }
            }
        });
        LinearLayout llRight = (LinearLayout) ViewHolder.get(view, R.id.llRight);
        // Uses the width fixed in the constructor, so a later setModel does not resize the strip.
        LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(menusChilWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        llRight.setLayoutParams(lpRight);

        TextView tvTitle = (TextView) ViewHolder.get(view, R.id.tvTitle);
        TextView tvdepar = (TextView) ViewHolder.get(view, R.id.tvdepar);
        TextView tvTime = (TextView) ViewHolder.get(view, R.id.tvTime);
        TextView tvAction1 = (TextView) ViewHolder.get(view, R.id.tvAction1);
        TextView tvAction2 = (TextView) ViewHolder.get(view, R.id.tvAction2);
        ImageView ivIcon = (ImageView) ViewHolder.get(view, R.id.ivIcon);

        // tvAction1 is hidden only when a link in the chain is null; with an empty item list it
        // stays visible with no caption or listener.
        if (model.viewDesign.menus==null){
            tvAction1.setVisibility(View.GONE);
        }else if (model.viewDesign.menus.leftSlideMenu == null) {
            tvAction1.setVisibility(View.GONE);
        } else if (model.viewDesign.menus.leftSlideMenu.items == null) {
            tvAction1.setVisibility(View.GONE);
        } else if (model.viewDesign.menus.leftSlideMenu.items != null && model.viewDesign.menus.leftSlideMenu.items.size() > 0) {
            tvAction1.setText(model.viewDesign.menus.leftSlideMenu.items.get(0).caption);
            tvAction1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item from the static model at click time and passes the position
                    // bound with this row.
                    actionItem(model.viewDesign.menus.leftSlideMenu.items.get(0).onClick, position);
                }
            });
        }

        if (model.viewDesign.menus==null){
            tvAction2.setVisibility(View.GONE);
        }else if (model.viewDesign.menus.leftSlideMenu == null) {
            tvAction2.setVisibility(View.GONE);
        } else if (model.viewDesign.menus.leftSlideMenu.items == null) {
            tvAction2.setVisibility(View.GONE);
        } else if (model.viewDesign.menus.leftSlideMenu.items != null) {
            // tvAction2 needs a second item; with exactly one, it is hidden.
            if (model.viewDesign.menus.leftSlideMenu.items.size() > 1) {
                tvAction2.setText(model.viewDesign.menus.leftSlideMenu.items.get(1).caption);
                tvAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionItem(model.viewDesign.menus.leftSlideMenu.items.get(1).onClick, position);
                    }
                });
            } else {
                tvAction2.setVisibility(View.GONE);
            }
        }

        // The title key comes from StringUtil.getConfigKey, while the other fields below strip the
        // wrapper inline.
        String keyTitle = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
        if (data.containsKey(keyTitle)) {
            tvTitle.setText(data.get(keyTitle));
        }

        // Under configuration code 10036 only, titles are cut to two lines with a trailing
        // ellipsis.
        if (MyApplication.CONFIGCODE==10036){
            tvTitle.setMaxLines(2);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        }

        keyTitle = String.valueOf(model.viewDesign.body.contentList.subTitleLeft);
        keyTitle = keyTitle.replace("[ds.", "");
        keyTitle = keyTitle.replace("]", "");
        if (data.containsKey(keyTitle)) {
            tvdepar.setText(data.get(keyTitle));
        }

        keyTitle = String.valueOf(model.viewDesign.body.contentList.subTitleRight);
        keyTitle = keyTitle.replace("[ds.", "");
        keyTitle = keyTitle.replace("]", "");
        if (data.containsKey(keyTitle)) {
            tvTime.setText(data.get(keyTitle));
        }

        keyTitle = String.valueOf(model.viewDesign.body.contentList.isRead);
        keyTitle = keyTitle.replace("[ds.", "");
        keyTitle = keyTitle.replace("]", "");
        if (data.containsKey(keyTitle)) {
            // Any value other than "1" or a missing value marks the row unread: "0" turns the
            // title red, "1" leaves the layout colour.
            if (!String.valueOf(data.get(keyTitle)).equals("null") & !String.valueOf(data.get(keyTitle)).equals("1")) {
                tvTitle.setTextColor(Color.RED);
            }
        }
        keyTitle = String.valueOf(model.viewDesign.body.contentList.iconurl);
        keyTitle = keyTitle.replace("[ds.", "");
        keyTitle = keyTitle.replace("]", "");
        if (data.containsKey(keyTitle)) {
            // When the icontype field of the row is "1" the icon field is a URL loaded by
            // ImageLoader; any other value is looked up as a local resource through
            // IndexDictionaries. With no icontype configured the icon keeps the layout's image.
            if (model.viewDesign.body.contentList.icontype != null) {
                String icontype = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]", "");
                String icontypeIndex = String.valueOf(data.get(icontype));
                if (icontypeIndex.equals("1")) {
                    ImageLoader.getInstance().displayImage(String.valueOf(data.get(keyTitle)), ivIcon, MyApplication.options);
                } else {
                    ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(data.get(keyTitle))));
                }
            }

        } else {
            // Rows without the icon key hide the icon entirely.
            ivIcon.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Needs at least two parts from subTxtArray; otherwise it only shows a long error toast. It
     * calls setOnclick with the row's item id first, then applies a local effect chosen by the
     * first part.
     */
    private void actionItem(String action, int index) {
        String[] arrary = util.subTxtArray(action);
        if (arrary.length > 1) {
            String itemId = String.valueOf(model.viewDesign.body.contentList.itemId).replace("[ds.", "");
            itemId = itemId.replace("]", "");

            util.setOnclick(action, data.data.get(index).get(itemId), null, null, null);

            if (arrary[0].equals("listdelete")) {
                // Removes the row from the local list and redraws the list at once.
                data.data.remove(index);
                notifyDataSetChanged();
            } else if (arrary[0].equals("isread")) {
                // Toggles the read flag: a value other than "1" or null becomes "1", while "1" or
                // a missing value becomes "0". Nothing redraws here, so the colour changes on the
                // next redraw.
                String isRead = String.valueOf(model.viewDesign.body.contentList.isRead).replace("[ds.", "").replace("]", "");
                if (!String.valueOf(data.data.get(index).get(isRead)).equals("null") & !String.valueOf(data.data.get(index).get(isRead)).equals("1")) {
                    data.data.get(index).put(isRead, "1");
                } else {
                    data.data.get(index).put(isRead, "0");
                }
            }

        } else {
            Toast.makeText(mContext, "参数传输错误", Toast.LENGTH_LONG).show();
        }
    }

    public FromListData getData() {
        return data;
    }

    /**
     * Does not redraw; callers call notifyDataSetChanged after replacing the data.
     */
    public void setData(FromListData data) {
        this.data = data;
    }

    /**
     * Inner class, so it holds this adapter. It redraws only for "refresh" intents whose isSuccess
     * extra is true, a missing extra counting as false.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh")) {
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

                if (isSuccess) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    }
