package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 layoutId 布局，复用行及其 AllpowerfuViewHodler，由子类在 cutomeView 中绑定数据。
 */
public abstract class AllpowerfulAdapter<T> extends BaseAdapter {
	private final List<T> list;
	private final Context context;
	private final int layoutId;

	public AllpowerfulAdapter(List<T> list, Context context, int layoutId) {
		this.list = list;
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		AllpowerfuViewHodler holder;
		if (convertView == null) {
			holder = newHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		} else {
			holder = (AllpowerfuViewHodler) convertView.getTag();
		}
		// Every row is rebound, recycled or not, so cutomeView must set every control it uses.
		cutomeView(getItem(position), holder, position);
		return holder.getConvertView();
	}

	/** 行缓存，子类可用自己的类型 */
	protected AllpowerfuViewHodler newHolder(View convertView) {
		return new AllpowerfuViewHodler(convertView);
	}

	/** 绑定一行数据，需要行号的子类覆盖它 */
	public void cutomeView(T t, AllpowerfuViewHodler holder, int position) {
		cutomeView(t, holder);
	}

	public abstract void cutomeView(T t, AllpowerfuViewHodler holder);
}
