/*
 * Builds one grid cell per row map, with an image, a title and two subtitle texts. The field names
 * for each row come from contentList through StringUtil.getConfigKey. The constructor works out
 * the image size once from the display width, and every later getView uses that size. Tapping a
 * cell's image puts the row's item id into the configured onClick string and passes the result to
 * actionUtil.setOnclick together with onclickItemId.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GvAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LinkedTreeMap<String, Object>> data;
	private ConfigModel.ViewDesign.Body.ContentList contentList;
	private ActionUtil actionUtil;
	private String onclickItemId;
	private int picWidth,picHeight;
	private WindowManager wm;

	public GvAdapter(Context context, ActionUtil actionUtil, final Object listData, ConfigModel.ViewDesign.Body.ContentList contentList
			, String onclickItemId) {
		// listData must be an ArrayList of string-keyed maps, or null. With null, getCount returns
		// 0.
		data = (ArrayList<LinkedTreeMap<String, Object>>) listData;
		this.contentList = contentList;
		this.context = context;
		this.actionUtil = actionUtil;
		this.onclickItemId = onclickItemId;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Half the screen width minus a 30 px margin, and a height two thirds of that width. For
		// example, a width of 1080 gives picWidth 510 and picHeight 510 - 170 = 340.
		picWidth = width / 2 - 30;
		picHeight = picWidth - picWidth /3;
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
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh cell and attaches new listeners.
		// Nothing is left over from another row.
		final View view = LayoutInflater.from(context).inflate(R.layout.gv_item_zxsp, null);

		final ImageView iv = ViewHolder.get(view, R.id.iv_zxsp);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(picWidth, picHeight);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);

		final TextView textView1 = ViewHolder.get(view, R.id.textView1);
		RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param2.addRule(RelativeLayout.BELOW, R.id.iv_zxsp);
		param2.addRule(RelativeLayout.ALIGN_LEFT,R.id.iv_zxsp);
		textView1.setLayoutParams(param2);

		final TextView tv_djl = ViewHolder.get(view, R.id.tv_djl);

		final TextView tv_dzl = ViewHolder.get(view, R.id.tv_dzl);

		final LinkedTreeMap<String, Object> map = data.get(position);
		String key = StringUtil.getConfigKey(contentList.iconurl);
		// There is no else branch, because a freshly inflated cell has no earlier image to clear.
		if (map.containsKey(key)) {
			ImageLoader.getInstance().displayImage(map.get(key).toString(),iv, TCApplication.options);
		}
		key = StringUtil.getConfigKey(contentList.title);
		if (map.containsKey(key)) {
			// A missing key blanks the text.
			textView1.setText(StringUtil.getString(map.get(key)).toString());
		}else {
			textView1.setText("");
		}
		key = StringUtil.getConfigKey(contentList.subTitleLeft);
		if (map.containsKey(key)) {
			tv_djl.setText(StringUtil.getString(map.get(key)).toString());
		}else {
			tv_djl.setText("");
		}
		key = StringUtil.getConfigKey(contentList.subTitleRight);
		if (map.containsKey(key)) {
			tv_dzl.setText(StringUtil.getString(map.get(key)).toString());
		}else {
			tv_dzl.setText("");
		}

		tv_dzl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If onClick is "open?id=this.itemId" and the row's itemId field holds 42, the
				// action becomes "open?id=42". If the row lacks that field, the literal
				// placeholder is sent unchanged.
				String urlString = contentList.onClick;
				String key = StringUtil.getConfigKey(contentList.itemId);
				if (map.containsKey(key)) {
					urlString = urlString.replace("this.itemId", map.get(key).toString());
				}
				actionUtil.setOnclick(urlString, onclickItemId, null, "", "");
			}
		});
		return view;
	}
}
