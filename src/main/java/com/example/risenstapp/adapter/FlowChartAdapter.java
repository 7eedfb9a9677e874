/*
 * Shows the steps of a workflow, one row per step, taken from the `workflowchart` list inside the
 * map chosen by `setInfoValueModel`. Calls must follow an order: `setInfoValueModel` sets `map`,
 * then `getCount` pulls the list out into `objMap`, and `getView` only reads that cached `objMap`.
 * Each row shows a state icon, the processor name, the time and the opinion, with an optional
 * attachment link. Tapping the link shows the activity's progress bar, registers a download
 * receiver and starts the download through `DownLoadFile`.
 */
package com.example.risenstapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.util.ViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * 流程图列表适配器
 */
public class FlowChartAdapter extends BaseAdapter {

	Context mContext;
	Map<String, Object> map = null;
	ArrayList<Map<String, Object>> objMap = null;
	DownLoadFile downLoadFile;

	private InfoValueModel infoValueModel;

	public FlowChartAdapter(Context c) {
		mContext =  c;
		downLoadFile = new DownLoadFile(c);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (null == map) {
			count = 0;
		} else {
			// Besides counting, this caches the step list that `getView` reads, so `getView` must
			// not run before `getCount`.
			objMap = (ArrayList<Map<String, Object>>) map.get("workflowchart");
			if (null == objMap) {
				count = 0;
			} else {
				objMap.size();
				
				if(objMap==null){
					count=0;
				}else{
					count=objMap.size();
				}
			
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// No item lookup is offered; this returns null and `getItemId` returns 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * `setBackground(Drawable)` needs API 16.
	 */
	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flowchart_item, null);
		}

		ImageView ivState = ViewHolder.get(convertView, R.id.ivState);
		TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);

		TextView tvAttachment = ViewHolder.get(convertView, R.id.tvAttachment);


		// `String.valueOf` turns a missing state into `"null"`, so an absent, empty or `"1"` state
		// all get the same red icon. For example, `"2"` gives `bg_lansq`. Any other value, such as
		// `"5"`, leaves whatever background the row already had.
		boolean equals = String.valueOf(objMap.get(position).get("state")).trim().equals("");
		boolean equals2 = String.valueOf(objMap.get(position).get("state")).trim().equals("null");
		
		if (equals | equals2) {
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_hongsq));
		} else if (String.valueOf(objMap.get(position).get("state")).trim().equals("1")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_hongsq));
		} else if (String.valueOf(objMap.get(position).get("state")).trim().equals("2")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_lansq));
		} else if (String.valueOf(objMap.get(position).get("state")).trim().equals("3")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_huikq));
		} else if (String.valueOf(objMap.get(position).get("state")).trim().equals("4")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_lvkq));
		}

		// Text goes through `Html.fromHtml`, so markup in server values is rendered, and a missing
		// key shows the literal text "null".
		tvTitle.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityProcessorName"))));
		tvTime.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityDateTime"))));
		tvContent.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityOpinion"))));
		
		// Only steps carrying an `activityFileName` key get a clickable link. Hiding the view in
		// the else branch stops a recycled row from keeping an old link.
		if(objMap.get(position).containsKey("activityFileName")){
			tvAttachment.setVisibility(View.VISIBLE);
			tvAttachment.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileName"))));
			tvAttachment.setTextColor(Color.BLUE);
			tvAttachment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//获取附件下载路径
					String fileName = Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileName"))).toString();
					String fileUrl = Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileUrl"))).toString();
				
					FromActivity.llPro.setVisibility(View.VISIBLE);
					
					// A new receiver is registered on each tap, replacing the static reference;
					// each one unregisters itself once its download is complete.
					FromActivity.ReceiveBroadCast = new FromActivity.DownLoadReceiveBroadCast();
					// The receiver only hears broadcasts with the `com.download` action.
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.download");
					mContext.registerReceiver(FromActivity.ReceiveBroadCast, filter);
					
					downLoadFile.donwloadFile(fileUrl, fileName, "");
				}
			});
			
		}else{
			tvAttachment.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * 设置数据
	 * @param infoValueModel
	 */
	public void setInfoValueModel(InfoValueModel infoValueModel) {
		this.infoValueModel = infoValueModel;
		// `data` takes precedence, and only its first map is used. If both `data` and `records`
		// are null, `map` keeps its previous value.
		if (infoValueModel.data != null) {
			map = infoValueModel.data.get(0);
		}else if (infoValueModel.records != null) {
			map = infoValueModel.records;
		}
	}

}
