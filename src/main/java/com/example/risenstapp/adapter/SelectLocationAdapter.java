package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.example.risenstapp.R;

import java.util.List;

/**
 * 选择位置的列表：每行显示地点名称和地址，选中的一行（默认第一行）高亮
 */
public class SelectLocationAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiItem> poiItems;
    /**
     * Starts at 0, so the first row is highlighted until another one is chosen. The value is not
     * checked against the list size.
     */
    private int chosenIndex = 0;

    public SelectLocationAdapter(Context context, List<PoiItem> poiItems) {
        this.context = context;
        this.poiItems = poiItems;
    }

    public int getChosenIndex() {
        return chosenIndex;
    }

    public void setChosenIndex(int chosenIndex) {
        this.chosenIndex = chosenIndex;
        // Redraws the rows so the highlight moves to the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiItem poiItem = poiItems.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(poiItem.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(poiItem.getSnippet());
        // The background is set on every bind, transparent too, because a recycled row may still
        // carry an old highlight.
        convertView.setBackgroundColor(position == chosenIndex
                ? context.getResources().getColor(R.color.views_location_chosen) : Color.TRANSPARENT);
        return convertView;
    }
}
