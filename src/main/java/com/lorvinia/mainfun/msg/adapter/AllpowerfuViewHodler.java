package com.lorvinia.mainfun.msg.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的 ViewHolder：按 id 查找行内控件并缓存。
 */
public class AllpowerfuViewHodler {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	/**
	 * Tags the row view with this holder so that a recycled convertView can hand it back through
	 * getTag.
	 */
	public AllpowerfuViewHodler(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return (V) view;
	}
}
