package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.View;

import com.lorvinia.mainfun.msg.adapter.AllpowerfuViewHodler;
import com.lorvinia.mainfun.msg.adapter.AllpowerfulAdapter;

import java.util.List;

/**
 * 通用适配器（即 AllpowerfulAdapter）：每行用 layoutId 布局，由子类在 cutomeView 里按行号绑定数据
 */
public abstract class OmnipotentAdapter<T> extends AllpowerfulAdapter<T> {

    public OmnipotentAdapter(List<T> list, Context context, int layoutId) {
        super(list, context, layoutId);
    }

    @Override
    protected AllpowerfuViewHodler newHolder(View convertView) {
        // Every row holds an OmnipotentViewHodler, which is what makes the cast in the
        // three-argument cutomeView hold.
        return new OmnipotentViewHodler(convertView);
    }

    @Override
    public void cutomeView(T t, AllpowerfuViewHodler holder, int position) {
        cutomeView(t, (OmnipotentViewHodler) holder, position);
    }

    @Override
    public void cutomeView(T t, AllpowerfuViewHodler holder) {
    }

    /** 绑定一行数据 */
    public abstract void cutomeView(T t, OmnipotentViewHodler omnipotentViewHodler, int position);
}
