/*
 * Fills a list of people from string maps, using the ConfigModel content list to decide which keys
 * give the icon, title, name, job description and description. A tap on a row reads the row's
 * onClick value and sends it to ActionUtil. The kind of action found in that value decides what
 * goes with it: the title for openWebView, the item id for openRSView, and the title for anything
 * else. Data arrives through setData, which also refreshes the list.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class RepresentStyleAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setData is called, and getCount returns 0 until then.
     */
    private List<Map<String, String>> listData;
    private ConfigModel model;
    private ActionUtil actionUtil;

    public RepresentStyleAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
        this.context = context;
        this.model = model;
        this.actionUtil = actionUtil;
    }

    public void setData(List<Map<String, String>> listData) {
        this.listData = listData;
        // Triggers a redraw, so callers only need to hand over the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each field below is set only when the row has a value for it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.represent_style_item, null);//布局文件
        }

        final RelativeLayout rlParent = ViewHolder.get(convertView, R.id.rl_parent);
        ImageView ivIcon = ViewHolder.get(convertView, R.id.iv_icon);
        TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
        TextView tvJobDescription = ViewHolder.get(convertView, R.id.tv_job_description);
        TextView tvDescription = ViewHolder.get(convertView, R.id.tv_description);

        final ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.contentList;
        final Map<String, String> map = listData.get(position);

        // String.valueOf turns a null config key into the text "null", so the later containsKey
        // calls never receive null.
        String key = String.valueOf(StringUtil.getConfigKey(contentList.iconurl));
        if(map.containsKey(key)){
            Log.e("aaa",String.valueOf(map.get(key)));
            // The icontype marker such as "[ds.photoType]" is stripped to "photoType". A value of
            // "1" means the icon value is an image URL; any other value shows the default picture.
            String typeKey = contentList.icontype.replace("[ds.", "").replace("]", "");
            if (String.valueOf(map.get(typeKey)).equals("1")) {
                ImageLoader.getInstance().displayImage(String.valueOf(map.get(key)), ivIcon, MyApplication.options);
            } else {
                ivIcon.setImageResource(R.mipmap.morentupian);
            }
        }

        key = String.valueOf(StringUtil.getConfigKey(contentList.title));
        if (map.containsKey(key)){
            tvTitle.setText(map.get(key));
        }

        key = String.valueOf(StringUtil.getConfigKey(contentList.personnelName));
        if (map.containsKey(key)){
            tvName.setText(map.get(key));
        }

        key = String.valueOf(StringUtil.getConfigKey(contentList.jobDescription));
        if (map.containsKey(key)){
            tvJobDescription.setText(map.get(key));
        }

        key = String.valueOf(StringUtil.getConfigKey(contentList.description));
        if (map.containsKey(key)){
            tvDescription.setText(map.get(key));
        }

        rlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The configured onClick names a row field, and that field's value is the action.
                // A row without the field does nothing when tapped.
                String onClickKey = contentList.onClick.replace("[ds.", "").replace("]", "");
                if (map.containsKey(onClickKey)){
                    String onClickValue = map.get(onClickKey);
                    // openWebView actions pass the whole action string along with the row's title,
                    // or "" when the row has no title.
                    if (onClickValue.contains("openWebView")) {
                        String rsViewId=onClickValue;
                        String titleKey = contentList.title.replace("[ds.", "").replace("]", "");
                        String title = "";
                        if (map.containsKey(titleKey)) {
                            title = map.get(titleKey);
                        }
                        actionUtil.setOnclick(rsViewId, title, null, "", "");
                    }else if (onClickValue.contains("openRSView")){
                        String itemKey = String.valueOf(contentList.itemId).replace("[ds.", "").replace("]", "");
                        // For openRSView, the row's action is passed along with the row's item id.
                        actionUtil.getConfigInfo(onClickValue,map.get(itemKey));
                    }else {
                        // For any other action, the row's own value and the row's title are
                        // passed, or an empty string when the row has no title.
                        String titleKey = contentList.title.replace("[ds.", "").replace("]", "");
                        actionUtil.setOnclick(onClickValue, map.containsKey(titleKey) ? map.get(titleKey) : "", null, "", "");
                    }
                }
            }
        });


        return convertView;
    }
}
