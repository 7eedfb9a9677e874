/*
 * Builds one section per row of a list of object maps: a title, a "more" link and a nested grid
 * filled by GvAdapter. Keys come from the tabList settings through StringUtil.getConfigKey.
 * Clicking "more" fills the tabList onClick action template with this row's values and passes it
 * to ActionUtil.getConfigInfo together with onclickItemId.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.MyGridView;

import java.util.List;
import java.util.Map;

public class TableListAdapter extends BaseAdapter {
	/**
	 * These widget fields are reassigned on every getView, so they point at the most recently
	 * bound row and hold no per-row state.
	 */
	private RelativeLayout layout_2;
	private TextView  tv_title, tv_more;
	private MyGridView gv_zxsp;
	private List<Map<String, Object>> data;
	private Context mContext;
	private ConfigModel model;
	private ActionUtil actionUtil;
	private WindowsManagerUtil util;
	/**
	 * Passed to getConfigInfo and GvAdapter; it stays null when the three-argument constructor is
	 * used.
	 */
	private String onclickItemId;

	public TableListAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
		this.model = model;
		mContext = context;
		this.actionUtil = actionUtil;
		util = new WindowsManagerUtil(context);
	}

	public TableListAdapter(Context context, ConfigModel model, ActionUtil actionUtil, String onclickItemId) {
		this.model = model;
		mContext = context;
		this.actionUtil = actionUtil;
		util = new WindowsManagerUtil(context);
		this.onclickItemId = onclickItemId;
	}

	/**
	 * Stores the data without calling notifyDataSetChanged.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row carries over, including a hidden "more" link.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_zxsp, null);
		final Map<String, Object> map = data.get(position);

		// 文件标题
		tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		// 上锥箭头、更多
		tv_more = (TextView) convertView.findViewById(R.id.tv_more);
		// 文件列表
		gv_zxsp = (MyGridView) convertView.findViewById(R.id.gv_item);

		String key = StringUtil.getConfigKey(model.viewDesign.body.tabList.title);
		if (map.containsKey(key)) {
			tv_title.setText(StringUtil.getString(map.get(key)));
		}

		if (map.containsKey(key)) {
			tv_title.setText(StringUtil.getString(map.get(key)));
		}

		key = StringUtil.getConfigKey(model.viewDesign.body.tabList.rightTitle);
		if (map.containsKey(key)) {
			tv_more.setText(StringUtil.getString(map.get(key)));
			tv_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The template is filled at click time from the row at this position, so it
					// reflects the current data list.
					String ONCLICK = model.viewDesign.body.tabList.onClick;
					String onClick = StringUtil.getConfigKey(ONCLICK);
					String[] strings = actionUtil.subTxtArray(onClick);
					Map<String, Object> map=data.get(position);
					// Entries from index 2 onward are read as name=field pairs; the text after "="
					// is looked up in the row map.
					for (int i = 2; i < strings.length; i++) {
						String key = strings[i].split("=")[1];
						if (map.containsKey(key)) {
							// The placeholder at the same index in the template, found after
							// dropping quotes and ")" and splitting on ",", is replaced by the
							// row's value. String.replace swaps every occurrence of that text in
							// the template. Example: if entry i is "id=uid" and the map holds uid
							// -> "7", each "uid" in the template becomes "7".
							ONCLICK = ONCLICK.replace(ONCLICK.replaceAll("'", "").replace(")", "")
									.split(",")[i].split("=")[1], StringUtil.getString(map.get(key)));
						}
					}
					actionUtil.getConfigInfo(ONCLICK, onclickItemId);
				}
			});
		} else {
			tv_more.setVisibility(View.GONE);
		}

		ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.tabList.contentList;
		// The fixed "goodVoice" field is handed to GvAdapter as the grid's data, whatever the
		// tabList settings name.
		Object obj = map.get("goodVoice");
		// 列表文件如果为空则隐藏
		if (contentList == null) {
			gv_zxsp.setVisibility(View.GONE);
		} else {
			// Each bind creates a new GvAdapter because the row itself is newly inflated.
			gv_zxsp.setAdapter(new GvAdapter(mContext, actionUtil, obj, contentList, onclickItemId));
		}
		return convertView;
	}
}
