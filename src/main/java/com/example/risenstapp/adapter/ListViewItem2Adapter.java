/*
 * Binds rows of a list of string maps to the listview_item2 layout: a main icon, a title, a left
 * subtitle, a count icon and a right subtitle. Each value comes from the ContentList config. It is
 * used as it stands when StringUtil.getConfigKey returns it unchanged, and otherwise it is looked
 * up in the row's map by the returned key. getView inflates or reuses a row and lets initData fill
 * the cached views. It also sets a click listener that resolves the action and item id from the
 * row and passes them to ActionUtil.setOnclick. setData swaps the list and triggers a redraw.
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
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ListViewItem2Adapter extends BaseAdapter {

	/**
	 * One map per row; it stays null with the three-argument constructor until setData is called,
	 * and getCount then reports zero rows.
	 */
	private List<Map<String, String>> list;
	private ConfigModel.ViewDesign.Body.ContentList contentList;
	private Context context;
	private ActionUtil actionUtil;
	public ListViewItem2Adapter(Context context,List<Map<String, String>> list, ConfigModel.ViewDesign.Body.ContentList contentList,ActionUtil actionUtil) {
		super();
		this.context = context;
		this.list = list;
		this.contentList = contentList;
		this.actionUtil = actionUtil;
	}

	public ListViewItem2Adapter(Context context, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
		this.context = context;
		this.contentList = contentList;
		this.actionUtil = actionUtil;
	}

	/**
	 * Swapping the list and notifying makes the list view request counts and rows again from the
	 * new data.
	 */
	public void setData(List<Map<String, String>> list){
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are tied to slots and not to particular rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new row is inflated only when there is no view to reuse; a reused row returns its
		// cached ViewHolder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item2, null);
			viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.iv_count= (ImageView)convertView.findViewById(R.id.iv_pic);
			viewHolder.tv_1 = (TextView)convertView.findViewById(R.id.tv_caption);
			viewHolder.tv_2 = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tv_3 = (TextView)convertView.findViewById(R.id.tv_count);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		initData( viewHolder,position);
		// A new listener is set on every bind, so a recycled row acts for its current position
		// rather than its previous one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row map is read from the current list at tap time, not captured at bind
				// time.
				Map<String, String> map = list.get(position);
				String onClick = "";
				String itemId = "";
				String strOnClick = StringUtil.getConfigKey(contentList.onClick);
				if (strOnClick.equals(contentList.onClick)){
					onClick = strOnClick;
				}else if (map.containsKey(strOnClick)){
					onClick = map.get(strOnClick);
				}
				String strItemId = StringUtil.getConfigKey(contentList.itemId);
				if (strItemId.equals(contentList.itemId)){
					itemId = strItemId;
				}else if (map.containsKey(strItemId)){
					itemId = map.get(strItemId);
				}
				// This call is made even when onClick or itemId resolved to empty; the last three
				// arguments are always null and two empty strings.
				actionUtil.setOnclick(onClick,itemId,null,"","");
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up child views so that rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder{
		public ImageView iv;
		public ImageView iv_count;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
	}

	private void initData( ViewHolder viewHolder, int position){
		Map<String,String> map = list.get(position);
		String iconType = "";
		// Example of the lookup used for every field: if getConfigKey returns the config string
		// unchanged, that text applies to every row; if it returns another string k, the value is
		// map.get(k), and it stays empty when the row lacks k.
		String strIcontype = StringUtil.getConfigKey(contentList.icontype);
		if (strIcontype.equals(contentList.icontype)){
			iconType = strIcontype;
		}else if (map.containsKey(strIcontype)){
			iconType = map.get(strIcontype);
		}
		if (iconType!=null && !iconType.equals("")){
			String strImageurl = StringUtil.getConfigKey(contentList.iconurl);
			// Type "1" loads the resolved value as an image URL through ImageLoader; any other
			// non-empty type passes it to BaseActivity.getResourceId and sets the result as the
			// icon background.
			if (iconType.equals("1")){
				String imageurl = "";
				if (strImageurl.equals(contentList.iconurl)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					ImageLoader.getInstance().displayImage(imageurl,viewHolder.iv, MyApplication.options);
				}
			}else{
				String imageurl = "";
				if (strImageurl.equals(contentList.iconurl)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					viewHolder.iv.setBackgroundResource(BaseActivity.getResourceId(imageurl));
				}
			}
		}

		String title = "";
		String strTitle = StringUtil.getConfigKey(contentList.title);
		if (strTitle.equals(contentList.title)){
			title = strTitle;
		}else if (map.containsKey(strTitle)){
			title = map.get(strTitle);
		}
		// Empty values clear whatever text the recycled row showed before.
		if (title!=null && !title.equals("")){
			viewHolder.tv_1.setText(title);
		}else{
			viewHolder.tv_1.setText("");
		}

		String subTitleLeft = "";
		String strSubTitleLeft = StringUtil.getConfigKey(contentList.subTitleLeft);
		if (strSubTitleLeft.equals(contentList.subTitleLeft)){
			subTitleLeft = strSubTitleLeft;
		}else if (map.containsKey(strSubTitleLeft)){
			subTitleLeft = map.get(strSubTitleLeft);
		}
		if (subTitleLeft!=null && !subTitleLeft.equals("")){
			viewHolder.tv_2.setText(subTitleLeft);
		}else{
			viewHolder.tv_2.setText("");
		}
		String icontype_count = "";
		// The count icon follows the same type rule as the main icon, using countIconType and
		// countIcon and drawing into iv_count.
		String strIcontypeCount = StringUtil.getConfigKey(contentList.countIconType);
		if (strIcontypeCount.equals(contentList.countIconType)){
			icontype_count = strIcontypeCount;
		}else if (map.containsKey(strIcontypeCount)){
			icontype_count = map.get(strIcontypeCount);
		}
		if (icontype_count!=null && !icontype_count.equals("")){
			String strImageurl = StringUtil.getConfigKey(contentList.countIcon);
			if (icontype_count.equals("1")){
				String imageurl = "";
				if (strImageurl.equals(contentList.countIcon)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					ImageLoader.getInstance().displayImage(imageurl,viewHolder.iv_count, MyApplication.options);
				}
			}else{
				String imageurl = "";
				if (strImageurl.equals(contentList.countIcon)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					viewHolder.iv_count.setBackgroundResource(BaseActivity.getResourceId(imageurl));
				}
			}
		}
		String subTitleRight = "";
		String strSubTitleRight = StringUtil.getConfigKey(contentList.subTitleRight);
		if (strSubTitleRight.equals(contentList.subTitleRight)){
			subTitleRight = strSubTitleRight;
		}else if (map.containsKey(strSubTitleRight)){
			subTitleRight = map.get(strSubTitleRight);
		}
		// Empty or missing values clear the text, so a recycled row never keeps the right subtitle
		// of the row it showed before.
		if (subTitleRight!=null && !subTitleRight.equals("")){
			viewHolder.tv_3.setText(subTitleRight);
		}else{
			viewHolder.tv_3.setText("");
		}
	}


}
