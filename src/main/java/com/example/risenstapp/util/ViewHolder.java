package com.example.risenstapp.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder：子控件按id缓存在convertView的tag（SparseArray）里，复用的行不再findViewById
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The convertView tag must be unset or this SparseArray. Any other tag object makes this
		// cast throw ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		// Unchecked cast: asking for the wrong T throws ClassCastException at the caller's
		// assignment.
		return (T) childView;
	}
}
