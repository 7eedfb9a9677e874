/*
 * Shows a list of PopBean items in a PopupWindow at the bottom centre of an Activity, dims the
 * Activity window and reports row taps to a listener. getInstance stores the list in the static
 * popBeans and returns a PopUtil whose constructor inflates the list, attaches a PopWindowAdapter
 * over popBeans and creates the popup sized from the item count. show and dismiss then toggle the
 * popup, and dismissal restores full window opacity.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.PopWindowAdapter;
import com.example.risenstapp.model.PopBean;

import java.util.List;

public class PopUtil {

    private Activity mContext;

    private PopupWindow pop;

    /**
     * Static and overwritten by every getInstance call before the constructor reads it.
     */
    public static List<PopBean> popBeans;

    private ListView poplv;

    private static PopUtil mInstance;

    private OnDatePopClickListener listener;

    private int width,height;

    private PopUtil(Activity context, int width,int height){
        this.mContext = context;
        this.width = width;
        this.height = height;
        init();
    }

    public static PopUtil getInstance(Activity context, int width,int height, List<PopBean> mDates){
        popBeans = mDates;
        // Returns mInstance when it is set; otherwise builds a new PopUtil from the given size and
        // the list just stored in popBeans.
        return mInstance == null ? new PopUtil(context, width,height) : mInstance;
    }

    private void init(){
        View layoutView = getView();
        View initView = initView(layoutView);
        createPop(initView);
    }

    private View getView(){
        return LayoutInflater.from(mContext).inflate(R.layout.popwindow_list, null);
    }

    private View initView(View view){
        View popview = LayoutInflater.from(mContext).inflate(R.layout.popwindow_list, null);
        poplv = (ListView) popview.findViewById(R.id.lv_popwindow);
        PopWindowAdapter popWindowAdapter = new PopWindowAdapter(mContext,popBeans);
        poplv.setAdapter(popWindowAdapter);
        poplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null){
                    // The item passed to the listener comes from the list's adapter, so it is
                    // whatever PopWindowAdapter returns for that position.
                    listener.onClick(PopUtil.this, (PopBean)parent.getAdapter().getItem(position));
                }
            }
        });
        return popview;
    }

    private void createPop(View initView){

        // If the item count times 100 is below height, the popup gets 80 pixels per row; otherwise
        // it gets the full height. For example, with height 500, 3 items give 240 and 6 items give
        // 500.
        if((popBeans.size() * 100) < height){
            pop = new PopupWindow(initView, width, (popBeans.size()) * 80);
        }else{
            pop = new PopupWindow(initView, width, height);
        }
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The window is dimmed when the popup is created, before show is called; the dismiss
        // listener below restores opacity to 1.
        backgroundAlpha(0.5f);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    public void show(){
        // Skips the call while the popup is already showing, so repeated show calls do not stack
        // popups.
        if(!pop.isShowing()){
            pop.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void dismiss(){
        if(pop.isShowing()){
            pop.dismiss();
        }
    }

    /**
     * Sets the alpha of the whole Activity window, not just the popup.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 设置弹框点击事件
     * @param listener
     */
    public void setListener(OnDatePopClickListener listener) {
        this.listener = listener;
    }

    public interface OnDatePopClickListener{
        public void onClick(PopUtil popUtil, PopBean item);
    }

}
