/*
 * Fills app-center rows from InfoValueModel.data, one map per row, with the config's contentList
 * naming which map keys hold the icon type, icon, description, title and click action. Each config
 * string passes through StringUtil.getConfigKey to become the map key. Icon type "0" picks a
 * bundled image from IndexDictionaries, while any other value loads the icon URL through
 * ImageLoader. The button label follows the onClick value, and a tap passes that value and the row
 * position to ActionUtil.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class AppCenterAdapter extends BaseAdapter {
	Context mContext;
	ConfigModel xmlModel;
	InfoValueModel ivModel;
	IndexDictionaries indexDictionaries;
	ActionUtil actionUtil;

	public AppCenterAdapter(Context mContext, ConfigModel xmlAddModel, InfoValueModel infoValueModel) {
		super();
		this.mContext = mContext;
		xmlModel = xmlAddModel;
		ivModel = infoValueModel;
		indexDictionaries = new IndexDictionaries();
		// The cast means the constructor throws unless the context is an Activity.
		actionUtil = new ActionUtil((Activity) mContext);
	}

	@Override
	public int getCount() {
		// A null model or a null data list both give zero rows.
		if (ivModel != null && ivModel.data != null) {
			return ivModel.data.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_appcenter_item, null);
		}
		TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
		ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);
		TextView tvDescribe = ViewHolder.get(convertView, R.id.tvDescribe);
		Button btOperation = ViewHolder.get(convertView, R.id.btOperation);

		Map<String, Object> map = ivModel.data.get(position);

		ConfigModel.ViewDesign.Body.ContentList components = xmlModel.viewDesign.body.contentList;
		// Checked on every bind, so each row drawn without contentList shows the toast again; the
		// cast needs a BaseActivity context.
		if (components == null) {
			((BaseActivity) mContext).toast("配置信息读取错误");
			return null;
		}
		//配置图片
		String key = StringUtil.getConfigKey(components.icontype);
		// When the row has no icon type key, components.iconurl itself serves as the dictionary
		// key, not as a map key.
		if (map.containsKey(key)) {
			// For example, icontype "0" reads the iconurl field as a local icon name, and "1"
			// treats the same field as a URL to download.
			if (map.get(key).toString().equals("0")) {
				key = StringUtil.getConfigKey(components.iconurl);
				if (map.containsKey(key)) {
					ivIcon.setImageResource(indexDictionaries.getMapV(map.get(key).toString()));
				}
			} else {
				key = StringUtil.getConfigKey(components.iconurl);
				if (map.containsKey(key)) {
					ImageLoader.getInstance().displayImage(map.get(key).toString(), ivIcon);
				}
			}
		} else {
			ivIcon.setImageResource(indexDictionaries.getMapV(components.iconurl));
		}
		//配置描述
		key = StringUtil.getConfigKey(components.description);
		if (map.containsKey(key)) {
			// An empty value shows the placeholder "暂无描述" (no description).
			if (StringUtil.getString(map.get(key)).equals("")) {
				tvDescribe.setText("暂无描述");
			} else {
				tvDescribe.setText(map.get(key).toString());
			}
		} else {
			// Without that key in the map, the derived key string itself is shown as the
			// description.
			tvDescribe.setText(key);
		}
		//配置标题
		key = StringUtil.getConfigKey(components.title);
		if (map.containsKey(key)) {
			tvTitle.setText(map.get(key).toString());
		}
		//配置按钮名称
		key = StringUtil.getConfigKey(components.onClick);
		if (map.containsKey(key)) {
			final String addordel = map.get(key).toString();
			// Any action containing "deleteAPP" is labelled delete ("删除"), and every other action
			// install ("安装").
			if (addordel.contains("deleteAPP")) {
				btOperation.setText("删除");
			} else {
				btOperation.setText("安装");
			}
			btOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position goes as a string, e.g. row 3 is passed as "3".
					actionUtil.setOnclick(addordel, null, null, position + "", null);
				}
			});
		}
		return convertView;
	}
}
