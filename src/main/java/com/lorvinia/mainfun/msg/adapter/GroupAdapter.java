package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvinia.model.Group;
import com.risen.tclibrary.R;

import java.util.List;

/**
 * 讨论组列表：每行显示组名，长按时由调用方显示行内的“删除”（tvDel）。
 */
public class GroupAdapter extends BaseAdapter {
	private final LayoutInflater layoutInflater;
	private List<Group> list;

	public GroupAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * This only swaps the list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<Group> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tc_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvGroupName)).setText(list.get(position).getGroupDesc());
		// Reset on every bind because a recycled row may still show the delete button from an
		// earlier long press.
		convertView.findViewById(R.id.tvDel).setVisibility(View.GONE);
		return convertView;
	}
}
