/*
 * Binds FromListData rows to a detail item showing an avatar, name, content, time and star mark,
 * each looked up by the key that StringUtil.getConfigKey derives from a ContentList setting. Text
 * fields go through setDataByKey, while the star mark and avatar are set only when their key
 * exists. Rows have no click handling. setData does not notify the list, so callers must redraw it
 * after new data arrives.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.view.CircleImageView;
import com.example.risenstapp.view.Star_Bar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class StarRatingDetailsAdapter extends BaseAdapter {

	private Context context;
	private FromListData dataList;
	private ConfigModel model;
	private ActionUtil actionUtil;
	
	public StarRatingDetailsAdapter(Context context, ConfigModel model, ActionUtil actionUtil) {
		this.context=context;
		this.model=model;
		this.actionUtil=actionUtil;
	}
	
	/**
	 * Stores the data without calling notifyDataSetChanged; the caller has to refresh the list.
	 */
	public void setData(FromListData dataList){
		this.dataList=dataList;
	}
	
	@Override
	public int getCount() {
		return dataList==null?0:dataList.data.size();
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
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.listview_item_stardetails, null);
		}
		
		CircleImageView iv_icon=ViewHolder.get(convertView, R.id.iv_icon);
		LinearLayout layout1=ViewHolder.get(convertView, R.id.ll_title);
		TextView tv_content=ViewHolder.get(convertView, R.id.tv_content);
		TextView tv_time=ViewHolder.get(convertView, R.id.tv_time);
		RelativeLayout layout2=ViewHolder.get(convertView, R.id.rl_content);
		TextView tvTitle=ViewHolder.get(convertView, R.id.tv_title);
		Star_Bar starBar=ViewHolder.get(convertView, R.id.star_bar);
		// setIsMoved(true) is applied on every bind, so a recycled star bar gets the same setting
		// as a new one.
		starBar.setIsMoved(true);
		
		Map<String, String> map=dataList.data.get(position);
		
		// Each text field is filled only when its key exists with non-empty text, otherwise a
		// field is cleared.
		setDataByKey(tv_content, map, String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.content)));
		setDataByKey(tvTitle, map, String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.nameText)));
		setDataByKey(tv_time, map, String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.publicTime)));
		// Unlike the text fields, the star mark is not reset, so a row without this key keeps a
		// recycled bar's mark; a non-numeric value makes Float.valueOf throw
		// NumberFormatException.
		String key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.hintCount));
		if (map.containsKey(key)) {
			starBar.setStarMark(Float.valueOf(map.get(key)));
		}
		
		key=String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.iconHead));
		if (map.containsKey(key)) {
			// Universal Image Loader loads the URL in the background using the shared
			// TCApplication.options; with no icon key, a recycled ImageView keeps its previous
			// picture.
			ImageLoader.getInstance().displayImage(map.get(key), iv_icon, TCApplication.options);
		}
		return convertView;
	}
	
	/**
	 * Clears the view for a missing key or empty value.
	 */
	private void setDataByKey(TextView tv,Map<String, String> map,String key){
		// Clearing first means a recycled row never shows the previous item's text; for example, a
		// row with no time value shows an empty time field.
		tv.setText("");
		if (map.containsKey(key)) {
			String content=map.get(key);
			if (!TextUtils.isEmpty(content)) {
				tv.setText(content);
			}
		}
	}
}
