/*
 * Shows a list of PopBean entries as single text rows in a popup, one row per bean showing its
 * name field.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.PopBean;

import java.util.List;

/**
 * pop数据适配器
 */
public class PopWindowAdapter extends BaseAdapter{

    private Context context;
    private List<PopBean> popBeans;

    public PopWindowAdapter(Context context, List<PopBean> gameListBean) {
        this.context = context;
        this.popBeans = gameListBean;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null.
        return popBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return popBeans.get(position);//返回相应位置的item
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only their text is replaced.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.popwindow_list_item,null);
        }
        TextView item = convertView.findViewById(R.id.tv_popwindow_item);
        item.setText(popBeans.get(position).name);
        return convertView;
    }
}
