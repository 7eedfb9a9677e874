/*
 * Binds rows with a title and an optional icon from the same "[ds.key]" config fields as
 * FromListDataAdapter, reusing recycled row views. Each bind sets a tap listener that marks the
 * row read and dispatches through ActionUtil. An attachment onClick is checked first, then the
 * action field, then the onClick field. Unlike FromListDataAdapter, rows do not slide, the model
 * is kept per instance, and no broadcast receiver is registered.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class FromListDataByTimeAdapter extends BaseAdapter{
    /**
     * Null until setData, and getCount reports zero while it or its list is null.
     */
    private FromListData data;
    private Context context;
    private ConfigModel model;
    private ActionUtil util;
    private IndexDictionaries dictionaries;

    public FromListDataByTimeAdapter(Context context, ConfigModel model,ActionUtil util){
        this.context = context;
        this.model = model;
        this.util = util;
        this.dictionaries = new IndexDictionaries();
    }

    /**
     * Does not redraw; callers call notifyDataSetChanged after replacing the data.
     */
    public void setData(FromListData data){
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null && data.data != null ? data.data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map held in the list, so changes made to it show on the next redraw.
        return data.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep the visibility they had before, so the icon is made visible again
        // for each row that has one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_fromlistdatabytime,null,false);
        }

        ImageView icon = (ImageView) ViewHolder.get(convertView,R.id.iv_icon);
        TextView tvTitle = (TextView) ViewHolder.get(convertView,R.id.tv_title);

        // Shadows the data field; the click listener below captures this row map.
        final Map<String,String> data = this.data.data.get(position);
        // For example, a title config of "[ds.name]" reads the row's "name" value.
        String key = String.valueOf(model.viewDesign.body.contentList.title);
        key = key.replace("[ds.","");
        key = key.replace("]","");
        if (data.containsKey(key)){
            tvTitle.setText(data.get(key));
        }

        key = String.valueOf(model.viewDesign.body.contentList.iconurl);
        key = key.replace("[ds.","");
        key = key.replace("]","");
        if (data.containsKey(key)){
            icon.setVisibility(View.VISIBLE);
            // When icontype's row field is "1" the icon value is loaded as a URL; any other value
            // is mapped to a local resource by IndexDictionaries. With no icontype the icon is
            // shown but its image is left as it was.
            if (model.viewDesign.body.contentList.icontype != null) {
                String icontype = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]", "");
                String icontypeIndex = String.valueOf(data.get(icontype));
                if (icontypeIndex.equals("1")) {
                    ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)), icon, MyApplication.options);
                } else {
                    icon.setImageResource(dictionaries.getMapV(String.valueOf(data.get(key))));
                }
            }
        }else {
            icon.setVisibility(View.GONE);
        }

        // Each bind sets a new listener, replacing the one a recycled view had, so taps act on
        // this position's map.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no slide state here, so every tap goes straight to dispatch.
                if (String.valueOf(model.viewDesign.body.contentList.onClick).contains("openRSAttachment")){
                    util.setOnclick(model.viewDesign.body.contentList.onClick,"附件预览",null,"","");
                }else {
                    String isRead = String.valueOf(model.viewDesign.body.contentList.isRead);
                    isRead = isRead.replace("[ds.", "");
                    isRead = isRead.replace("]", "");

                    // Marks the row read in its map before dispatch and redraws.
                    if (data.containsKey(isRead)) {
                        data.put(isRead, "1");
                        notifyDataSetChanged();
                    }
                    // Despite the name, this holds the item id key, used to fetch the row's id.
                    String url = String.valueOf(model.viewDesign.body.contentList.itemId).replace("[ds.", "").replace("]", "");

                    // With no action configured (null or empty) the onClick field decides;
                    // otherwise action names a row field whose value is the target.
                    if (String.valueOf(model.viewDesign.body.contentList.action).equals("null") | String.valueOf(model.viewDesign.body.contentList.action).equals("")) {
                        if (model.viewDesign.body.contentList.onClick.indexOf("[ds.")==0) {
                            String onClickUrl = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
                            // The stripped onClick is a row key; that row's value is the target,
                            // and openRSView targets go to getConfigInfo with the row's id.
                            onClickUrl = data.get(onClickUrl);
                            if(onClickUrl.contains("openRSView")){
                                util.getConfigInfo(onClickUrl,data.get(url));
                            }else {
                                String title = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                                String caption = data.get(title);
                                util.setOnclick(onClickUrl,caption,null,"","");
                            }
                        } else if (!(String.valueOf(model.viewDesign.body.contentList.onClick).equals("") | String.valueOf(model.viewDesign.body.contentList.onClick).equals("null"))) {
                            if (model.viewDesign.body.contentList.onClick.contains("openRSView")) {
                                String viewId = data.get(url);
                                util.getConfigInfo(model.viewDesign.body.contentList.onClick, viewId);
                            } else if (model.viewDesign.body.contentList.onClick.contains("openWebView")) {
                                String onClickUrl = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
                                String uu = data.get(url);
                                // Replaces the item id key with the row's id, so "openWebView(id)"
                                // with id 42 becomes "openWebView(42)".
                                onClickUrl = onClickUrl.replace(url,uu);
                                String title = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                                String caption = data.get(title);
                                util.setOnclick(onClickUrl, caption, null,"","");
                            } else {
                                // Caption is the raw config title text, not a row value.
                                util.setOnclick(model.viewDesign.body.contentList.onClick, model.viewDesign.body.contentList.title, null,"","");
                            }
                        }
                    } else {
                        String onClickUrl = model.viewDesign.body.contentList.action.replace("[ds.", "").replace("]", "");
                        // The action field names a row key whose value is the target string.
                        onClickUrl = data.get(onClickUrl);
                        if(onClickUrl.contains("openRSView")){
                            util.getConfigInfo(onClickUrl,data.get(url));
                        }else {
                            String title = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
                            String caption = data.get(title);
                            util.setOnclick(onClickUrl,caption,null,"","");
                        }
                    }
                }
            }
        });

        return convertView;
    }


}
