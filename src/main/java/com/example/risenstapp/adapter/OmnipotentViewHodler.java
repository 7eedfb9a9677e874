package com.example.risenstapp.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * OmnipotentAdapter 的行缓存：按id缓存行里查找过的View
 */
public class OmnipotentViewHodler {
    private final SparseArray<View> views = new SparseArray<>();
    final View convertView;

    OmnipotentViewHodler(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
