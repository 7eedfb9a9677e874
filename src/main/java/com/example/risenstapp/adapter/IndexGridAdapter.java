/*
 * Binds index entries to grid cells, reusing each cell's views through a ViewHodler kept in its
 * tag. For every entry, bindView sets the title and an optional text size, and shows or hides a
 * count badge. It loads the icon either from a URL or from an IndexDictionaries resource, as
 * iconType decides. A background image, when one is given, loads apart from any view and is put on
 * the cell's layout once it arrives. setData only swaps the list, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.IndexDataModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 首页底下gv adapter
 */
public class IndexGridAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater layoutInflater;
	private List<IndexDataModel.Data> list;
	GridView mg;

	public IndexGridAdapter(Context context, List<IndexDataModel.Data> list, GridView g) {
		// With a null context nothing is assigned and list stays null, so getCount returns 0.
		if (context != null) {
			this.mContext = context;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
			dictionaries = new IndexDictionaries();
			this.mg = g;
		}
	}

	public void setData(List<IndexDataModel.Data> list1) {
		// The adapter is not notified here, so the grid keeps what it shows until
		// notifyDataSetChanged is called.
		this.list = list1;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHodler v = new ViewHodler();
		if (view == null) {
			view = layoutInflater.inflate(R.layout.layout_index_item, null);
			v.iv = (ImageView) view.findViewById(R.id.iv_appicon);
			v.tvTitle = (TextView) view.findViewById(R.id.tv_appname);
			v.tvNum = (TextView) view.findViewById(R.id.tvNum);
			v.relativeLayout = (RelativeLayout) view.findViewById(R.id.gridview_item);
			view.setTag(v);
		} else {
			v = (ViewHodler) view.getTag();
		}
		// bindView runs for both new and reused views, so every field it sets is rewritten on each
		// call.
		bindView(position, v);
		return view;
	}

	private void bindView(int position, ViewHodler _holder) {
		final ViewHodler v = _holder;
		final IndexDataModel.Data data = list.get(position);
		if (data.fontSize != null && !data.fontSize.equals("")) {
			// setTextSize takes the parsed number in sp. A fontSize that is not a number throws
			// NumberFormatException.
			v.tvTitle.setTextSize(Float.parseFloat(data.fontSize));
		}
		v.tvTitle.setText(data.title);


		// String.valueOf turns a null hintCount into "null", so null, "" and "0" all hide the
		// badge. Any count of three or more characters shows "99+": "150" shows "99+", while "42"
		// shows as is.
		if ((String.valueOf(data.hintCount).equals("0")) |(String.valueOf(data.hintCount).equals("")) |(String.valueOf(data.hintCount).equals("null"))) {
			v.tvNum.setVisibility(View.GONE);
		} else if (data.hintCount.length() > 2) {
			v.tvNum.setVisibility(View.VISIBLE);
			v.tvNum.setText("99+");
		}else {
			v.tvNum.setVisibility(View.VISIBLE);
			v.tvNum.setText(data.hintCount);
		}

		//icontype 1 为url：full 0为dictionaries
		if ("1".equals(data.iconType)) {
			//网络图片加载
			ImageLoader.getInstance().displayImage(data.iconUrl, v.iv, MyApplication.options);
		} else {
			//api图片加载
			v.iv.setBackgroundResource(dictionaries.getMapV(data.iconUrl));
		}

		//背景图
		if (!TextUtils.isEmpty(data.background)) {
			// The old background is cleared first, so a reused cell does not show the previous
			// entry's image while the new one loads.
			v.relativeLayout.setBackground(null);

			// NonViewAware decodes a bitmap of about 300x300 with CROP scaling without binding it
			// to a view. The bitmap only appears through onLoadingComplete.
			ImageSize targetImageSize = new ImageSize(300, 300);
			NonViewAware imageAware = new NonViewAware(targetImageSize, ViewScaleType.CROP);
			ImageLoader.getInstance().displayImage(data.background, imageAware, TCApplication.options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					Log.e("TAG","-------1");
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// The holder the callback captured receives the loaded bitmap as its layout
					// background.
					v.relativeLayout.setBackground(new BitmapDrawable(bitmap));
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});


		}
	}

	class ViewHodler {
		public ImageView iv;
		public TextView tvTitle;
		public TextView tvNum;
		public RelativeLayout relativeLayout;
	}

	/**
	 * bindView turns an iconUrl name into a drawable resource with this when iconType is not "1".
	 */
	IndexDictionaries dictionaries;

	private void initBackground(String url) {
	}
}
