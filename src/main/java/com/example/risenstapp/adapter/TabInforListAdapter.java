/*
 * Binds FromListData rows to an information item with an HTML title and content, an icon, a number
 * and a count icon, taking each map key from the ContentList settings. The icon is loaded from a
 * URL only when a companion type field equals "1". The count icon uses a URL in that case and
 * otherwise a drawable resolved through IndexDictionaries. A click on the row passes the action
 * string named by onClick, with the row's title, to ActionUtil.setOnclick. setData does not notify
 * the list.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class TabInforListAdapter extends BaseAdapter {

	private Context context;
	private FromListData dataList;
	private ConfigModel model;
	private ActionUtil actionUtil;
	private IndexDictionaries dictionaries;

	public TabInforListAdapter(Context context, final ConfigModel model, ActionUtil actionUtil) {
		this.context = context;
		this.model = model;
		this.actionUtil = actionUtil;
		// Resolves count icon values that are not URLs to drawable resource ids through getMapV.
		dictionaries = new IndexDictionaries();
	}

	public void setData(FromListData dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Guards against both a null FromListData and a null data list inside it.
		return dataList == null || dataList.data == null ? 0 : dataList.data.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_tabinfor_listdata, null);
		}

		RelativeLayout relativeLayout = ViewHolder.get(convertView, R.id.relativeLayout);
		ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);
		ImageView countIcon = ViewHolder.get(convertView, R.id.count_icon);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
		TextView tvContetn = ViewHolder.get(convertView, R.id.tv_content);
		TextView tvNumber = ViewHolder.get(convertView, R.id.tv_number);

		final Map<String, String> map = dataList.data.get(position);

		String key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
		if (map.containsKey(key)) {
			// Html.fromHtml renders markup in the value, so "<b>x</b>" shows x in bold; with no
			// title key, a recycled row keeps its old title.
			tvTitle.setText(Html.fromHtml(map.get(key)));
		}

		key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content));
		if (map.containsKey(key)) {
			tvContetn.setText(Html.fromHtml(map.get(key)));
		}

		key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.iconurl));
		if (map.containsKey(key)) {
			// The icontype setting names the field that gives the icon kind, so "[ds.type]"
			// becomes "type". String.valueOf turns a missing field into "null", which is not "1",
			// so no image is loaded in that case.
			String typeKey = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]", "");
			if (String.valueOf(map.get(typeKey)).equals("1")) {
				ImageLoader.getInstance().displayImage(String.valueOf(map.get(key)), ivIcon, MyApplication.options);
			}
		}

		key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
		if (map.containsKey(key)) {
			tvNumber.setText(map.get(key));
		}

		key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.countIcon));
		if (map.containsKey(key)) {
			// Without a countIconType setting, the count icon is left as it was, even when a value
			// exists.
			if (model.viewDesign.body.contentList.countIconType != null) {
				String typeKey = model.viewDesign.body.contentList.countIconType.replace("[ds.", "").replace("]", "");
				if (String.valueOf(map.get(typeKey)).equals("1")) {
					ImageLoader.getInstance().displayImage(String.valueOf(map.get(key)), countIcon,
							MyApplication.options);
				} else {
					// Any type other than "1" treats the value as a dictionary key and shows the
					// drawable id it resolves to.
					countIcon.setImageResource(dictionaries.getMapV(String.valueOf(map.get(key))));
				}
			}
		}

		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The onClick and title settings are stripped directly rather than passed through
				// getConfigKey, so they must be in "[ds.name]" form to match a map key.
				String onClickKey = model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
				if (map.containsKey(onClickKey)) {
					String rsViewId = map.get(onClickKey);
					String titleKey = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
					String title = map.get(titleKey);
					// The empty strings and null are passed as fixed arguments; only the action
					// and title vary per row.
					actionUtil.setOnclick(rsViewId, title, null, "", "");
				}
			}
		});
		return convertView;
	}
}
