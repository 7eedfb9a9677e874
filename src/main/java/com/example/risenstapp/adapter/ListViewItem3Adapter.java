/*
 * Binds the entries of a FromListData object to listview_item_3 rows, each with an icon and three
 * text fields. The field config is read through model.viewDesign.body.contentList on every bind
 * and every tap. Each value is the config string itself when StringUtil.getConfigKey returns it
 * unchanged, and otherwise the row map's value for the returned key. getView inflates or reuses a
 * row and initData fills it. A click listener then resolves the action and item id and hands them
 * to ActionUtil.setOnclick.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ListViewItem3Adapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Only the model's viewDesign.body.contentList part is read, so that chain must be non-null
	 * whenever rows are bound or tapped.
	 */
	private ConfigModel model;
	/**
	 * Source of the rows; its data list holds one string map per row.
	 */
	private FromListData fromListData;
	private ActionUtil util;
	// 初始化
	public ListViewItem3Adapter(Context context,ConfigModel model ,ActionUtil util,FromListData fromListData) {
		this.model = model;
		this.util = util;
		mContext = context;
		this.fromListData = fromListData;
	}

	// 获得数量
	@Override
	public int getCount() {
		// A null fromListData means no rows; a non-null one is expected to carry a non-null data
		// list.
		return  fromListData == null ? 0:fromListData.data.size();
	}

	// 通过索引获得当前item数据
	@Override
	public Object getItem(int index) {
		return fromListData.data.get(index);
	}

	// 获得唯一ID
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not kept stable across data changes.
		return position;
	}

	// 列表行视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder hoder = null;
		if (convertView == null) {

			hoder = new ViewHolder();
			// 绘制行视图
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.listview_item_3, null);
			hoder.iv = (ImageView) convertView.
					findViewById(R.id.ivIcon);
			hoder.tv_1 = (TextView) convertView.
					findViewById(R.id.tvfrom);
			hoder.tv_2 = (TextView) convertView.
					findViewById(R.id.tvTime);
			hoder.tv_3 = (TextView) convertView.
					findViewById(R.id.tvcontent);

			// 保存hoder
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHolder) convertView.getTag();
		}
		// 绑定数据
		initData(hoder,position);
		// The listener is set again on every bind so that a recycled row acts for its new
		// position; the row map is fetched from fromListData at tap time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map = fromListData.data.get(position);
				String onClick = "";
				String itemId = "";
				String strOnClick = StringUtil.getConfigKey(model.viewDesign.body.contentList.onClick);
				if (strOnClick.equals(model.viewDesign.body.contentList.onClick)){
					onClick = strOnClick;
				}else if (map.containsKey(strOnClick)){
					onClick = map.get(strOnClick);
				}
				String strItemId = StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId);
				if (strItemId.equals(model.viewDesign.body.contentList.itemId)){
					itemId = strItemId;
				}else if (map.containsKey(strItemId)){
					itemId = map.get(strItemId);
				}
				// Dispatched even when both values resolved to empty, with null and two empty
				// strings as the remaining arguments.
				util.setOnclick(onClick,itemId,null,"","");
			}
		});
		return convertView;
	}

	private void initData(ViewHolder hoder,int position) {
		Map<String, String> map = fromListData.data.get(position);
		String icontype = "";
		// The icon type decides how iconurl is used: "1" loads it as an image URL through
		// ImageLoader, and any other non-empty type passes it to BaseActivity.getResourceId and
		// sets the result as the icon background.
		String strIcontype = StringUtil.getConfigKey(model.viewDesign.body.contentList.icontype);
		if (strIcontype.equals(model.viewDesign.body.contentList.icontype)){
			icontype = strIcontype;
		}else if (map.containsKey(strIcontype)){
			icontype = map.get(strIcontype);
		}
		if (icontype!=null && !icontype.equals("")){
			String strImageurl = StringUtil.getConfigKey(model.viewDesign.body.contentList.iconurl);
			if (icontype.equals("1")){
				String imageurl = "";
				if (strImageurl.equals(model.viewDesign.body.contentList.iconurl)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					ImageLoader.getInstance().displayImage(imageurl,hoder.iv, MyApplication.options);
				}
			}else{
				String imageurl = "";
				if (strImageurl.equals(model.viewDesign.body.contentList.iconurl)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					hoder.iv.setBackgroundResource(BaseActivity.getResourceId(imageurl));
				}
			}

		}
		String from = "";
		// Config fields land in views whose ids differ from their names: title fills tvcontent,
		// subTitleRight fills tvTime, and subTitleLeft fills tvfrom.
		String strfrom = StringUtil.getConfigKey(model.viewDesign.body.contentList.title);
		if (strfrom.equals(model.viewDesign.body.contentList.title)){
			from = strfrom;
		}else if (map.containsKey(strfrom)){
			from = map.get(strfrom);
		}
		// Empty or missing values clear the text, so a recycled row does not keep the previous
		// row's content.
		if (from!=null && !from.equals("")){
			hoder.tv_3.setText(from);
		}else {
			hoder.tv_3.setText("");
		}
		String fromTime = "";
		String strfromTime= StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight);
		if (strfromTime.equals(model.viewDesign.body.contentList.subTitleRight)){
			fromTime = strfromTime;
		}else if (map.containsKey(strfromTime)){
			fromTime = map.get(strfromTime);
		}
		if (fromTime!=null && !fromTime.equals("")){
			hoder.tv_2.setText(fromTime);
		}else {
			hoder.tv_2.setText("");
		}
		String fromName = "";
		String strfromName= StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft);
		if (strfromName.equals(model.viewDesign.body.contentList.subTitleLeft)){
			fromName = strfromName;
		}else if (map.containsKey(strfromName)){
			fromName = map.get(strfromName);
		}
		if (fromName!=null && !fromName.equals("")){
			hoder.tv_1.setText(fromName);
		}else {
			hoder.tv_1.setText("");
		}

	}
	/**
	 * Only the data reference is swapped; getCount and getView read the new object the next time
	 * the list view asks for them.
	 */
	public void setData(FromListData fromListData){
		this.fromListData = fromListData;
	}
	/**
	 * Holds the child views found at inflation so that reused rows can be rebound directly.
	 */
	private class ViewHolder {
		public ImageView iv;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
	}
}
