/*
 * Draws the same app-center rows as AppCenterAdapter, but from a list of AppInfo objects instead
 * of config-keyed maps. Icon type "0" picks a resource from IndexDictionaries, otherwise the icon
 * URL is loaded by ImageLoader. Button taps go to the listener from setOnItemClickListener with
 * the view, position and AppInfo, and do nothing while no listener is set. setData swaps the list
 * without notifying, so the change shows only after notifyDataSetChanged is called.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.listener.OnItemClickListener;
import com.example.risenstapp.model.AppInfo;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppCenterAdapterTest extends BaseAdapter {
    private Context context;
    /**
     * Held as passed in; null gives zero rows.
     */
    private List<AppInfo> mAppInfos;
    private IndexDictionaries indexDictionaries;
    private OnItemClickListener mListener;

    public AppCenterAdapterTest(Context context, List<AppInfo> appInfos) {
        super();
        this.context = context;
        this.mAppInfos = appInfos;
        indexDictionaries = new IndexDictionaries();
    }

    public void setData(List<AppInfo> appInfos) {
        this.mAppInfos = appInfos;
    }

    @Override
    public int getCount() {
        return mAppInfos == null ? 0 : mAppInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the AppInfo at that position and throws if the list is null or the position is
        // out of range.
        return mAppInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appcenter_item, null);
        }
        TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
        ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);
        TextView tvDescribe = ViewHolder.get(convertView, R.id.tvDescribe);
        Button btOperation = ViewHolder.get(convertView, R.id.btOperation);

        // getIconType, getAppDescription and getOnClick are dereferenced below, so each must be
        // non-null for every AppInfo.
        final AppInfo appInfo = mAppInfos.get(position);
        //图片
        if (appInfo.getIconType().equals("0")) {
            ivIcon.setImageResource(indexDictionaries.getMapV(appInfo.getIconUrl()));
        } else {
            ImageLoader.getInstance().displayImage(appInfo.getIconUrl(), ivIcon);
        }
        //描述
        if (TextUtils.isEmpty(appInfo.getAppDescription().trim())) {
            tvDescribe.setText("暂无描述");
        } else {
            tvDescribe.setText(appInfo.getAppDescription());
        }
        //标题
        tvTitle.setText(appInfo.getTitle());
        //按钮名称
        if (!TextUtils.isEmpty(appInfo.getOnClick().trim())) {
            if (appInfo.getOnClick().contains("deleteAPP")) {
                btOperation.setText("删除");
            } else {
                btOperation.setText("安装");
            }
            // The listener captures this bind's position and AppInfo, and rebinding a recycled row
            // replaces it.
            btOperation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(v, position, appInfo);
                    }
                }
            });
        } else {
            // Blanking the label and removing the listener stop a reused row from keeping another
            // app's button.
            btOperation.setText("");
            btOperation.setOnClickListener(null);
        }
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
}
