/*
 * Renders a list of meetings from rows of string-keyed maps, guided by a ConfigModel whose
 * content-list settings name the map keys to read. Each outer row shows a title and expands its
 * "meetingBook" list into nested item views inside a container. Each nested item's theme text
 * takes its colour and size from values on that item. setList supplies the rows, and clicking a
 * nested item fills the configured onClick template with that item's values before passing it to
 * ActionUtil.getConfigInfo.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class MeetingAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    Context mContext;
    ConfigModel model;
    ViewHolder viewHolder;
    ActionUtil util;

    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public MeetingAdapter(Context context, ConfigModel model, ActionUtil util) {
        this.util = util;
        mContext = context;
        this.model = model;
        viewHolder = new ViewHolder();
    }

    @Override
    public int getCount() {
        // A null list, before setList is called, counts as zero rows, so the adapter can be
        // attached early.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed, so getItem yields null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_meeting_item, null);
        }

        TextView tvMeetingTitle = ViewHolder.get(convertView, R.id.tvMeetingTitle);
        LinearLayout llMeetingContent = ViewHolder.get(convertView, R.id.llMeetingContent);
        Map<String, Object> map = list.get(position);

        // Config values come wrapped as placeholders, and stripping the wrapper turns, for
        // example, "[ds.title]" into "title", the key then read from the row map.
        String meetingTitle = String.valueOf(model.viewDesign.body.contentList.meetingTitle).replace("[ds.", "").replace("]", "");
        String meetingTime = String.valueOf(model.viewDesign.body.contentList.meetingTime).replace("[ds.", "").replace("]", "");
        String meetingThem = String.valueOf(model.viewDesign.body.contentList.meetingThem).replace("[ds.", "").replace("]", "");
        String meetingFonColor = String.valueOf(model.viewDesign.body.contentList.fontColor).replace("[ds.", "").replace("]", "");
        String meetingFonSize = String.valueOf(model.viewDesign.body.contentList.fontSize).replace("[ds.", "").replace("]", "");

        if (map.containsKey(meetingTitle)) {
            tvMeetingTitle.setText(String.valueOf(map.get(meetingTitle)));
        }
        String meetingBook = "meetingBook";
        // The nested list key is fixed rather than configured, and a row without it gives null and
        // shows only its title.
        final List<Map<String, Object>> listMap = (List<Map<String, Object>>) map.get(meetingBook);

        // A recycled row still holds the previous position's nested views, so clearing first stops
        // them from piling up.
        llMeetingContent.removeAllViews();
        if (listMap != null) {
            for (final Map<String, Object> objMap : listMap) {
                View view =  LayoutInflater.from(mContext).inflate(
                        R.layout.layout_meeting_item_item, null);

                TextView tvMeetingTime = ViewHolder.get(view, R.id.tvMeetingTime);
                TextView tvMeetingThem = ViewHolder.get(view, R.id.tvMeetingThem);

                if (objMap.containsKey(meetingTime)) {
                    tvMeetingTime.setText(String.valueOf(objMap.get(meetingTime)));
                }

                if (objMap.containsKey(meetingThem)) {
                    tvMeetingThem.setText(String.valueOf(objMap.get(meetingThem)));
                }

                if (objMap.containsKey(meetingFonColor)) {
                    String color = StringUtil.getString(objMap.get(meetingFonColor));
                    // Values of four characters or fewer are skipped, so "#FFF" is ignored while
                    // "#FF0000" reaches Color.parseColor, which throws on unparsable text.
                    if (color.length() > 4) {
                        tvMeetingThem.setTextColor(Color.parseColor(color));
                    }
                }
                if (objMap.containsKey(meetingFonSize)) {
                    // The converted size must be a plain integer string or parseInt throws
                    // NumberFormatException, and setTextSize applies it in scaled pixels.
                    tvMeetingThem.setTextSize(Integer.parseInt(StringUtil.getStringToFontSize(objMap.get(meetingFonSize))));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The template is copied into a local string on each click, so
                        // substitutions never change the shared model.
                        String ONCLICK = model.viewDesign.body.contentList.onClick;
                        String onClick = StringUtil.getConfigKey(ONCLICK);
                        String[] strings = util.subTxtArray(onClick);
                        // Segments from index 2 hold name=key pairs. For each key the item has,
                        // the value at the same comma position of the raw template is replaced by
                        // the item's value. That raw template is read with quotes and the closing
                        // parenthesis removed.
                        for (int i = 2; i < strings.length; i++) {
                            String[] ltString = strings[i].split("=");
                            String key = ltString[1];
                            if (objMap.containsKey(key)) {
                                String localValue = ONCLICK.replaceAll("'", "").replace(")", "").split(",")[i].split("=")[1];
                                ONCLICK = ONCLICK.replace(localValue, StringUtil.getString(objMap.get(key)));
                            }
                        }


                        // The item's id, found through the configured itemId key, goes along with
                        // the filled template, and an item lacking that key does nothing on click.
                        String key = StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId);
                        if (objMap.containsKey(key)) {
                            util.getConfigInfo(ONCLICK, StringUtil.getString(objMap.get(key)));
                        }
                    }
                });
                llMeetingContent.addView(view);
            }

        }



        return convertView;

    }
}
