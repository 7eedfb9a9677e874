/*
 * Binds each map in a list of address records to a row with a title and, for person entries, one
 * tappable line per configured subtitle field. The config picks which map key feeds the title and
 * each subtitle, written as references such as "[ds.mobile]" that are stripped to plain keys
 * ("mobile") before lookup. getView reads the list directly, so rows appear only after setDate has
 * supplied it. Tapping a subtitle hands its configured onClick, the shown text and the person's
 * code and title to the hosting activity's actionUtil.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.model.AddressConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;

import java.util.List;
import java.util.Map;

public class AddressListAdapter extends BaseAdapter {
	Context mContext;
	AddressConfigModel addressConfig;
	/**
	 * Null until setDate is called, and getCount then reports zero rows.
	 */
	private List<Map<String, Object>> date;// 数据

	public AddressListAdapter(Context mContext, AddressConfigModel addressConfig) {
		super();
		this.mContext = mContext;
		this.addressConfig = addressConfig;
	}

	@Override
	public int getCount() {
		return date == null ? 0 : date.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_addresslist_item, null);
		}
		// Each map is one record, keyed by the plain field names that the config references reduce
		// to.
		final Map<String, Object> map = date.get(position);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
		LinearLayout llContent = ViewHolder.get(convertView, R.id.llContent);

		String cmmNodeType = addressConfig.viewDesign.body.contentList.cmmNodeType;
		String title;
		// Only node type "U" builds subtitle lines; every other value takes the department branch.
		if (StringUtil.getString(cmmNodeType).equals("U")) {
			title = addressConfig.viewDesign.body.contentList.person.title;
			llContent.setVisibility(View.VISIBLE);
			// 复用的行需先清掉旧的条目
			llContent.removeAllViews();
			List<AddressConfigModel.ViewDesign.Body.ContentList.Person.Subtitle> mapList = addressConfig.viewDesign.body.contentList.person.subtitle;
			for (int i = 0; i < mapList.size(); i++) {
				final AddressConfigModel.ViewDesign.Body.ContentList.Person.Subtitle subtitle = mapList.get(i);
				LinearLayout ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = new TextView(mContext);
				tv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.bg_lvkq), null, null, null);
				// Same stripping as the title below, e.g. "[ds.mobile]" becomes "mobile".
				String tvText = subtitle.value.replace("[", "").replace("]", "").replace("ds.", "");
				//这样即使电话为空，tv也不会空指针
				tv.setText(StringUtil.getString(map.get(tvText)));

				ll.addView(tv);
				// The listener captures this row's map and subtitle, and clearing llContent above
				// drops the listeners of the reused row.
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast requires the adapter's context to be an AddressListActivity,
						// otherwise the tap throws.
						AddressConfigModel.ViewDesign.Body.ContentList.Person person = addressConfig.viewDesign.body.contentList.person;
						((AddressListActivity) mContext).actionUtil.phoneAction(subtitle.onClick, tv.getText().toString(),
								StringUtil.getString(map.get(StringUtil.getConfigKey(person.personCode))), StringUtil.getString(map.get(StringUtil.getConfigKey(person.title))));
					}
				});
				llContent.addView(ll);
			}

		} else {
			title = addressConfig.viewDesign.body.contentList.department.departmentName;
			// Department rows hide the subtitle area rather than clearing it.
			llContent.setVisibility(View.GONE);
		}
		title = title.replace("[", "").replace("]", "").replace("ds.", "");
		if (map.containsKey(title)) {
			tvTitle.setText(StringUtil.getString(map.get(title)));
		}
		return convertView;
	}

	/**
	 * Stores the caller's list itself and redraws the rows.
	 */
	public void setDate(List<Map<String, Object>> date) {
		this.date = date;
		notifyDataSetChanged();
	}
}
