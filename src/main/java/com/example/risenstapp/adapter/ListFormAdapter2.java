/*
 * Renders a list of posts from maps of objects. The field names come from
 * configModel.viewDesign.body.weChatCirclesList and are resolved through StringUtil.getConfigKey.
 * getView reuses inflated rows through a ViewHolder in each row's tag. initData then resolves five
 * fields in turn: avatar URL, name, second name, time and content. Rows have no click handling.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 同学圈部落的Adapter
 */
public class ListFormAdapter2 extends BaseAdapter {

	private Activity context;
	private List<Map<String, Object>> data;
	private ConfigModel configModel;

	public class ViewHolder {
		// 头像
		private CircleImageView circleImageView1;
		// 名字
		private TextView tv_name;
		// 名字2
		private TextView tv_name2;
		/**
		 * Shown and hidden together with tv_name2.
		 */
		private TextView tv_respect;
		// 时间
		private TextView tv_time;
		// 内容
		private TextView tv_content;
	}

	public ListFormAdapter2(Activity context, ConfigModel configModel, List<Map<String, Object>> data) {
		this.configModel = configModel;
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return (data == null) ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_2, null);
			viewHolder.circleImageView1 = (CircleImageView) convertView.findViewById(R.id.circleImageView1);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
			viewHolder.tv_respect = (TextView) convertView.findViewById(R.id.tv_respect);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initData(viewHolder, position);
		return convertView;
	}

	/**
	 * Every field follows one rule. If getConfigKey returns the configured string unchanged, or
	 * the row lacks the key, the key itself is used as the value. An empty value empties the view,
	 * so a reused row keeps nothing of the row it showed before.
	 */
	private void initData(ViewHolder viewHolder, int position) {
		Map<String, Object> map = data.get(position);
		// The empty initial key is never read, because each field reassigns it before use.
		String value, key = "";

		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.iconHead);
		if (key.equals(configModel.viewDesign.body.weChatCirclesList.iconHead) || !map.containsKey(key)) {
			value = key;
		} else {
			// Row values are cast to String, so a non-String value under a configured key throws
			// ClassCastException.
			value = (String) map.get(key);
		}
		// When the key stands in as the value, ImageLoader receives the key string as the image
		// URI.
		ImageLoader.getInstance().displayImage(value, viewHolder.circleImageView1, TCApplication.options);

		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.nameTxt);
		if (key.equals(configModel.viewDesign.body.weChatCirclesList.nameTxt) || !map.containsKey(key)) {
			value = key;
		} else {
			value = (String) map.get(key);
		}
		viewHolder.tv_name.setText(value);

		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.nameTxt2);
		if (key.equals(configModel.viewDesign.body.weChatCirclesList.nameTxt2) || !map.containsKey(key)) {
			value = key;
		} else {
			value = (String) map.get(key);
		}
		// Only a non-empty second name shows the pair of views. If the key itself stands in as the
		// value, a non-empty key string is what gets displayed. A null or "" value hides both,
		// leaving no gap in the row.
		if (value != null && !value.equals("")) {
			viewHolder.tv_name2.setText(value);
			viewHolder.tv_name2.setVisibility(View.VISIBLE);
			viewHolder.tv_respect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_name2.setVisibility(View.GONE);
			viewHolder.tv_respect.setVisibility(View.GONE);
		}

		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.publicTime);
		if (key.equals(configModel.viewDesign.body.weChatCirclesList.publicTime) || !map.containsKey(key)) {
			value = key;
		} else {
			value = (String) map.get(key);
		}
		viewHolder.tv_time.setText(value);

		key = StringUtil.getConfigKey(configModel.viewDesign.body.weChatCirclesList.content);
		if (key.equals(configModel.viewDesign.body.weChatCirclesList.content) || !map.containsKey(key)) {
			value = key;
		} else {
			value = (String) map.get(key);
		}
		viewHolder.tv_content.setText(value);
	}
}
