/*
 * Binds FromListData rows, each a map of strings, to a title line and a star bar, taking each
 * field's key from the ConfigModel contentList settings through StringUtil.getConfigKey. A click
 * on a row's content area reads the action string named by the onClick setting and hands it to
 * ActionUtil: getConfigInfo if it contains "openRSView", otherwise setOnclick. setData does not
 * call notifyDataSetChanged, so callers must trigger the redraw themselves.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.view.Star_Bar;

import java.util.Map;

public class StarRatingAdapter extends BaseAdapter {

	private Context context;
	private FromListData dataList;
	private ConfigModel model;
	private ActionUtil actionUtil;

	public StarRatingAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
		this.context = context;
		this.model = model;
		this.actionUtil = actionUtil;
	}
	
	/**
	 * Stores the data only; the list is not redrawn until the caller calls notifyDataSetChanged.
	 */
	public void setData(FromListData dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.data.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.star_rating_list_item, null);
		}

		LinearLayout layout_content = ViewHolder.get(convertView, R.id.layout_content);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		Star_Bar starBar = ViewHolder.get(convertView, R.id.star_bar);
		starBar.setIsMoved(true);

		final Map<String, String> map = dataList.data.get(position);

		// Content is read before the title so that it can be appended to the title text.
		String key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
		String content = null;
		if (map.containsKey(key)) {
			content = map.get(key);
		}

		key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
		if (map.containsKey(key)) {
			// Example: title "A" with content "B" shows "A  B", with two spaces; empty or missing
			// content shows just "A". If the title key is missing, the TextView keeps whatever
			// text a recycled view had.
			if (TextUtils.isEmpty(content)) {
				tvTitle.setText(map.get(key));
			} else {
				tvTitle.setText(map.get(key) + "  " + content);
			}
		}

		key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.hintCount));
		if (map.containsKey(key)) {
			// Float.valueOf throws NumberFormatException when the value is not a number; if the
			// key is missing, a recycled star bar keeps its previous mark.
			starBar.setStarMark(Float.valueOf(map.get(key)));
		}

		layout_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stripping "[ds." and "]" turns a setting such as "[ds.action]" into the map key
				// "action".
				String onClickKey = model.viewDesign.body.contentList.onClick.replace("[ds.","").replace("]", "");
				if (map.containsKey(onClickKey)) {
					
					String rsViewId = map.get(onClickKey);
					String titleKey = model.viewDesign.body.contentList.itemId.replace("[ds.", "").replace("]", "");
					// The title passed on comes from the itemId setting, not from the title key
					// used for display.
					String title = map.get(titleKey);
					
					Log.e("TAG", "StarRatingAdapter的action=" + rsViewId + ",title="+title);
					if (rsViewId.contains("openRSView")) {
						actionUtil.getConfigInfo(rsViewId, title);
					} else {
						actionUtil.setOnclick(rsViewId, title, null, "", "");
					}

				}
			}
		});
		return convertView;
	}
}
