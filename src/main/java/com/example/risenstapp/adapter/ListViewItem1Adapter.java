/*
 * Binds rows of a list of string maps to the listview_item_1 layout: an icon, four text fields, a
 * star bar and a clickable background area. Each displayed value is resolved from the ContentList
 * config in the same way. The config string is used as it stands when StringUtil.getConfigKey
 * returns it unchanged; otherwise the returned key is looked up in the row's map. getView inflates
 * or recycles a row and hands its cached views to initData, which fills them and attaches the
 * click handler. initBackground loads remote backgrounds asynchronously and uses a view tag to
 * drop results for rows that have since been rebound.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.Star_Bar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class ListViewItem1Adapter extends BaseAdapter {

	/**
	 * Rows to show, one map per row; it stays null with the three-argument constructor, which
	 * getCount reports as zero rows.
	 */
	private List<Map<String, String>> list;
	/**
	 * Config that gives, for each shown field, either a literal value or a row key; it is read on
	 * every bind and again on every click.
	 */
	private ConfigModel.ViewDesign.Body.ContentList contentList;
	private Context context;
	private ActionUtil actionUtil;
	public ListViewItem1Adapter(Context context,List<Map<String, String>> list, ConfigModel.ViewDesign.Body.ContentList contentList,ActionUtil actionUtil) {
		super();
		this.context = context;
		this.list = list;
		this.contentList = contentList;
		this.actionUtil = actionUtil;
	}

	/**
	 * Leaves list null, so the adapter shows no rows until setData supplies them.
	 */
	public ListViewItem1Adapter(Context context, ConfigModel.ViewDesign.Body.ContentList contentList, ActionUtil actionUtil) {
		this.context = context;
		this.contentList = contentList;
		this.actionUtil = actionUtil;
	}

	/**
	 * Replaces the row list and tells attached views to redraw; passing null empties the view,
	 * since getCount then returns zero.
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
		// The position doubles as the id, so an id follows the slot rather than the row when rows
		// are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a new row is inflated and has its views looked up; a recycled row brings its
		// ViewHolder in its tag, so binding must overwrite whatever the previous row set.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_1, null);
			viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_1 = (TextView)convertView.findViewById(R.id.tv_caption);
			viewHolder.tv_2 = (TextView)convertView.findViewById(R.id.tv_position);
			viewHolder.tv_3 = (TextView)convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_4 = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.ratingBar = (Star_Bar)convertView.findViewById(R.id.starBar);
			viewHolder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rl_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		initData( viewHolder,position);
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		public ImageView iv;
		public TextView tv_1;
		public TextView tv_2;
		public TextView tv_3;
		public TextView tv_4;
		public Star_Bar ratingBar;
		public RelativeLayout rlContent;
	}

	private void initData( ViewHolder viewHolder, final int position){
		// Final because the click listener created below reads this same map when the row is
		// tapped.
		final Map<String,String> map = list.get(position);
		String icontype = "";
		if (contentList!=null){
			Log.e("aa",contentList.toString());
		}
		// The lookup used for every field: if getConfigKey returns contentList.icontype unchanged,
		// that text is the icon type for every row; if it returns another string k, the type is
		// map.get(k), and it stays empty when the row has no k.
		String strIcontype = StringUtil.getConfigKey(contentList.icontype);
		if (strIcontype.equals(contentList.icontype)){
			icontype = strIcontype;
		}else if (map.containsKey(strIcontype)){
			icontype = map.get(strIcontype);
		}
		if (icontype!=null && !icontype.equals("")){
			String strImageurl = StringUtil.getConfigKey(contentList.iconurl);
			// Type "1" treats the resolved value as an image URL that ImageLoader loads into the
			// icon; any other non-empty type passes the value to BaseActivity.getResourceId and
			// sets the result as the icon's background.
			if (icontype.equals("1")){
				String imageurl = "";
				if (strImageurl.equals(contentList.iconurl)){
					imageurl = strImageurl;
				}else if (map.containsKey(strImageurl)){
					imageurl = map.get(strImageurl);
				}
				if (imageurl!=null && !imageurl.equals("")){
					ImageLoader.getInstance().displayImage(imageurl,viewHolder.iv,MyApplication.options);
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

		String meetingTitle = "";
		String strMeetingTitle = StringUtil.getConfigKey(contentList.meetingTitle);
		if (strMeetingTitle.equals(contentList.meetingTitle)){
			meetingTitle = strMeetingTitle;
		}else if (map.containsKey(strMeetingTitle)){
			meetingTitle = map.get(strMeetingTitle);
		}
		// Empty values clear the recycled view's earlier text.
		if (meetingTitle!=null && !meetingTitle.equals("")){
			viewHolder.tv_1.setText(meetingTitle);
		}else{
			viewHolder.tv_1.setText("");
		}
		String subTitle = "";
		String strSubTitle = StringUtil.getConfigKey(contentList.subTitle);
		if (strSubTitle.equals(contentList.subTitle)){
			subTitle = strSubTitle;
		}else if (map.containsKey(strSubTitle)){
			subTitle = map.get(strSubTitle);
		}
		if (subTitle!=null && !subTitle.equals("")){
			viewHolder.tv_2.setText(subTitle);
		}else{
			viewHolder.tv_2.setText("");
		}

		String description = "";
		String strDescription = StringUtil.getConfigKey(contentList.description);
		if (strDescription.equals(contentList.description)){
			description = strDescription;
		}else if (map.containsKey(strDescription)){
			description = map.get(strDescription);
		}
		if (description!=null && !description.equals("")){
			viewHolder.tv_3.setText(description);
		}else{
			viewHolder.tv_3.setText("");
		}

		String startTime = "";
		String strStartTime = StringUtil.getConfigKey(contentList.meetingTime);
		if (strStartTime.equals(contentList.meetingTime)){
			startTime = strStartTime;
		}else if (map.containsKey(strStartTime)){
			startTime = map.get(strStartTime);
		}
		if (startTime!=null && !startTime.equals("")){
			viewHolder.tv_4.setText(startTime);
		}else{
			viewHolder.tv_4.setText("");
		}
		String hintCount = "";
		String strHintCount = StringUtil.getConfigKey(contentList.hintCount);
		if (strHintCount.equals(contentList.hintCount)){
			hintCount = strHintCount;
		}else if (map.containsKey(strHintCount)){
			hintCount = map.get(strHintCount);
		}
		if (hintCount!=null && !hintCount.equals("")){
			// The resolved value must parse as a float, because it is handed to the star bar as
			// its mark.
			viewHolder.ratingBar.setStarMark(Float.parseFloat(hintCount));
		}
		String background = "";
		String strBackground = StringUtil.getConfigKey(contentList.background);
		if (strBackground.equals(contentList.background)){
			background = strBackground;
		}else if (map.containsKey(strBackground)){
			background = map.get(strBackground);
		}
		// The tag is written even when the background is empty, so any load still pending for this
		// recycled view sees a different value and discards its bitmap.
		viewHolder.rlContent.setTag(R.id.rl_content, background);
		if (background!=null && !background.equals("")){
			initBackground(background,viewHolder.rlContent);
		}
		// A new listener replaces the recycled row's old one; onClick and itemId are resolved only
		// at tap time, from the map captured for this row.
		viewHolder.rlContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String onClick = "";
				String strOnClick = StringUtil.getConfigKey(contentList.onClick);
				if (strOnClick.equals(contentList.onClick)){
					onClick = strOnClick;
				}else if (map.containsKey(strOnClick)){
					onClick = map.get(strOnClick);
				}
				if (onClick!=null && !onClick.equals("")){
					// Only actions containing openRSView are dispatched, to
					// actionUtil.getConfigInfo with the resolved item id; other actions do nothing
					// here.
					if (onClick.contains("openRSView")){
						String itemId = "";
						String strItemId = StringUtil.getConfigKey(contentList.itemId);
						if (strItemId.equals(contentList.itemId)){
							itemId = strItemId;
						}else if (map.containsKey(strItemId)){
							itemId = map.get(strItemId);
						}
						actionUtil.getConfigInfo(onClick,itemId);
					}
				}
			}
		});
		viewHolder.ratingBar.setIsMoved(true);
	}

	/**
	 * Loads only values that contain http in any letter case; any other value leaves the current
	 * background in place.
	 */
	private void initBackground(final String url, final View backgroundView){
		if(url.toLowerCase().contains("http")){
			ImageSize targetSize = new ImageSize(300, 300);
			// NonViewAware decodes to about 300x300 with crop scaling without binding the load to
			// a view, so onLoadingComplete applies the bitmap by hand.
			ImageAware imageAware = new NonViewAware(targetSize,ViewScaleType.CROP);
			ImageLoader.getInstance().displayImage(url,imageAware, TCApplication.options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// Worked case: a view bound to URL A is recycled and rebound to URL B before A
					// finishes loading; the tag now holds B, so A's bitmap is dropped instead of
					// covering B's row.
					if (!url.equals(backgroundView.getTag(R.id.rl_content))){
						return;
					}
					Drawable bgdrawable=new BitmapDrawable(bitmap);
					backgroundView.setBackground(bgdrawable);
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}
	}

}
