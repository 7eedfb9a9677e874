package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用 layoutId 布局，由子类在 cutomeView 里绑定数据
 */
public abstract class OmnipotentAdapter<T> extends BaseAdapter {
    private final List<T> list;
    private final Context context;
    private final int layoutId;

    public OmnipotentAdapter(List<T> list, Context context, int layoutId) {
        this.list = list;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OmnipotentViewHodler holder = convertView == null
                ? new OmnipotentViewHodler(LayoutInflater.from(context).inflate(layoutId, parent, false))
                : (OmnipotentViewHodler) convertView.getTag();
        cutomeView(getItem(position), holder, position);
        return holder.convertView;
    }

    /** 绑定一行数据 */
    public abstract void cutomeView(T t, OmnipotentViewHodler omnipotentViewHodler, int position);
}
