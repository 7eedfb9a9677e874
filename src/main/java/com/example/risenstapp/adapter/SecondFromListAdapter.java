/*
 * Renders each map in ivModel.data as one list row, laid out by the contentList section of the
 * config model. Config fields name row keys as ds.[key], and every lookup strips "ds.", "[" and
 * "]" before reading the map. Each row has a left panel as wide as the screen and a right panel of
 * slide-menu actions sized in the constructor. Tapping the left panel ends in
 * ActionUtil.getConfigInfo or setOnclick, chosen from the row's value. The first menu action goes
 * through actionItem, which fills parameters from the row or from the hosting activity's Intent
 * first.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class SecondFromListAdapter extends BaseAdapter {

	/**
	 * Must be a BaseActivity, because getView and actionItem cast it to call toast and getIntent.
	 */
	Context mContext;
	ConfigModel xmlModel;
	InfoValueModel ivModel;
	IndexDictionaries indexDictionaries;
	ActionUtil util;
	WindowsManagerUtil wmu;
	/**
	 * Width in pixels of the right-hand action panel. It is 0 when the config has no slide-menu
	 * items, which collapses the panel.
	 */
	int menusChilWidth;
	/**
	 * Passed as the second argument to ActionUtil.setOnclick when a slide-menu action runs.
	 */
	String onClickItemId;

	public SecondFromListAdapter(Context context, ConfigModel xmlAddModel,
			InfoValueModel infoValueModel, ActionUtil actionUtil,
			String onclickItemId) {
		mContext = context;
		xmlModel = xmlAddModel;
		ivModel = infoValueModel;
		indexDictionaries = new IndexDictionaries();
		util = actionUtil;
		onClickItemId = onclickItemId;
		wmu = new WindowsManagerUtil(context);

		// 每个子单元的宽度为屏幕1/5，总宽度为左滑菜单选项个数乘以单元宽度
		int windowsWidth = wmu.getWindowsWidth();
		// Example: a 1080-pixel screen gives 216 per action, so two menu items make menusChilWidth
		// 432.
		int width = (int) (windowsWidth / 5);
		if (xmlAddModel.viewDesign.menus == null) {
			menusChilWidth = 0;
		} else if (xmlAddModel.viewDesign.menus.leftSlideMenu == null) {
			menusChilWidth = 0;
		} else if (xmlAddModel.viewDesign.menus.leftSlideMenu.items == null) {
			menusChilWidth = 0;
		} else {
			menusChilWidth = (int) xmlAddModel.viewDesign.menus.leftSlideMenu.items
					.size() * width;
		}

	}

	@Override
	public int getCount() {
		// A null model or a null data list gives an empty list instead of an exception.
		return (ivModel == null || ivModel.data == null) ? 0 : ivModel.data
				.size();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_secondfromlist_item, null);
		}

		final RelativeLayout rlLeft = (RelativeLayout) ViewHolder
				.get(convertView, R.id.rlLeft);
		// Both panels get LinearLayout params: the left one spans the whole screen width, and the
		// right one uses the width computed in the constructor.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wmu.getWindowsWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT);
		rlLeft.setLayoutParams(lp);

		LinearLayout llRight = (LinearLayout) ViewHolder.get(convertView,
				R.id.llRight);
		LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(menusChilWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		llRight.setLayoutParams(lpRight);
		final TextView tvTitle = (TextView) ViewHolder.get(convertView,
				R.id.tvTitle);
		ImageView ivIcon = (ImageView) ViewHolder.get(convertView, R.id.ivIcon);
		TextView tvNum = (TextView) ViewHolder.get(convertView, R.id.tvNum);
		ImageView ivNext = (ImageView) ViewHolder.get(convertView, R.id.ivNext);
		// position is bounded by getCount, so it always indexes ivModel.data.
		Map<String, Object> map = ivModel.data.get(position);
		ConfigModel.ViewDesign.Body.ContentList components = xmlModel.viewDesign.body.contentList;
		if (components == null) {
			// On a missing contentList the row is returned as inflated, without content.
			((BaseActivity) mContext).toast("配置信息读取错误");
		} else {
			rlLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str;
					// A non-empty action takes precedence over onClick. Each names a row key whose
					// value is the command string, and the row must hold that key and the title
					// key, or toString throws.
					if (xmlModel.viewDesign.body.contentList.action != null
							&& !xmlModel.viewDesign.body.contentList.action
									.equals("")) {
						str = xmlModel.viewDesign.body.contentList.action
								.replace("ds.", "").replace("[", "")
								.replace("]", "");
						str = ivModel.data.get(position).get(str).toString();
						String title = xmlModel.viewDesign.body.contentList.title
								.replace("ds.", "").replace("[", "")
								.replace("]", "");
						title = ivModel.data.get(position).get(title)
								.toString();
						// A command containing openRSView loads a config view with the row title.
						// Any other command goes to setOnclick with the title.
						if (str.contains("openRSView")) {
							util.getConfigInfo(str, title);
						} else {
							util.setOnclick(str, title, null, "", "");
						}

					} else if (xmlModel.viewDesign.body.contentList.onClick != null
							&& !xmlModel.viewDesign.body.contentList.onClick
									.equals("")) {
						str = xmlModel.viewDesign.body.contentList.onClick
								.replace("ds.", "").replace("[", "")
								.replace("]", "");
						str = ivModel.data.get(position).get(str).toString();
						String title = xmlModel.viewDesign.body.contentList.title
								.replace("ds.", "").replace("[", "")
								.replace("]", "");
						title = ivModel.data.get(position).get(title)
								.toString();
						// Unlike the action branch, an openRSView command here passes the row's
						// itemId value, not the title, to getConfigInfo.
						if (str.contains("openRSView")) {
							String itemId = StringUtil
									.getConfigKey(StringUtil
											.getString(xmlModel.viewDesign.body.contentList.itemId));
							itemId = ivModel.data.get(position).get(itemId)
									.toString();
							util.getConfigInfo(str, itemId);
						} else {
							util.setOnclick(str, title, null, "", "");
						}

					}

				}
			});
			// A row whose icontype value is "0" gets a bundled resource from
			// IndexDictionaries.getMapV, looked up from the row's iconurl value, or from the raw
			// iconurl config text if that key is absent. Any other icontype value treats the row's
			// iconurl as an image address for ImageLoader. A row without icontype also falls back
			// to the raw config text. Example: icontype "ds.[type]" with row type "1" and iconurl
			// "ds.[pic]" loads map.get("pic").
			String str = components.icontype.replace("ds.", "").replace("[", "")
					.replace("]", "");
			if (map.containsKey(str)) {
				if (map.get(str).toString().equals("0")) {
					str = components.iconurl.replace("ds.", "")
							.replace("[", "").replace("]", "");
					if (map.containsKey(str)) {
						ivIcon.setImageResource(indexDictionaries
								.getMapV(map.get(str).toString()));
					} else {
						ivIcon.setImageResource(indexDictionaries
								.getMapV(components.iconurl));
					}
				} else {
					str = components.iconurl.replace("ds.", "").replace("[", "")
							.replace("]", "");
					// If the row lacks the iconurl key here, the ImageView is left as it was.
					if (map.containsKey(str)) {
						ImageLoader.getInstance().displayImage(
								map.get(str).toString(), ivIcon);
					}
				}
			} else {
				ivIcon.setImageResource(indexDictionaries
						.getMapV(components.iconurl));
			}
			str = components.title.replace("ds.", "").replace("[", "")
					.replace("]", "");
			// A missing title key leaves the text unchanged.
			if (map.containsKey(str)) {
				tvTitle.setText(map.get(str).toString());
			}
			str = StringUtil.getString(components.hintCount).replace("ds.", "")
					.replace("[", "").replace("]", "");
			if (map.containsKey(str)) {
				// "0" or an empty value hides the badge, values above 99 show "99+", and others
				// show as given. For example, "150" shows "99+" and "7" shows "7". A value that is
				// not an integer makes parseInt throw.
				if (map.get(str).toString().equals("0")
						|| map.get(str).toString().equals("")) {
					tvNum.setVisibility(View.GONE);
				} else if (Integer.parseInt(map.get(str).toString().trim()) > 99) {
					tvNum.setVisibility(View.VISIBLE);
					tvNum.setText("99+");
				} else {
					tvNum.setVisibility(View.VISIBLE);
					tvNum.setText(map.get(str).toString());
				}
			} else {
				tvNum.setVisibility(View.GONE);
			}

			TextView tvAction1 = (TextView) ViewHolder.get(convertView,
					R.id.tvAction1);

			// tvAction1 is never made visible here. It is hidden when menus, leftSlideMenu or
			// items is null; with an empty items list it keeps its current state and gets no
			// listener.
			if (xmlModel.viewDesign.menus == null) {
				tvAction1.setVisibility(View.GONE);
			} else if (xmlModel.viewDesign.menus.leftSlideMenu == null) {
				tvAction1.setVisibility(View.GONE);
			} else if (xmlModel.viewDesign.menus.leftSlideMenu.items == null) {
				tvAction1.setVisibility(View.GONE);
			} else if (xmlModel.viewDesign.menus.leftSlideMenu.items != null) {
				if (xmlModel.viewDesign.menus.leftSlideMenu.items.size() > 0) {
					tvAction1.setText(xmlModel.viewDesign.menus.leftSlideMenu.items
							.get(0).caption);
					tvAction1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The row position is captured so actionItem fills placeholders from
							// this row's data.
							actionItem(
									xmlModel.viewDesign.menus.leftSlideMenu.items
											.get(0).onClick, position);
						}
					});
				}

			}

			TextView tvAction2 = (TextView) ViewHolder.get(convertView,
					R.id.tvAction2);

			if (xmlModel.viewDesign.menus == null) {
				tvAction2.setVisibility(View.GONE);
			} else if (xmlModel.viewDesign.menus.leftSlideMenu == null) {
				tvAction2.setVisibility(View.GONE);
			} else if (xmlModel.viewDesign.menus.leftSlideMenu.items == null) {
				tvAction2.setVisibility(View.GONE);
			} else if (xmlModel.viewDesign.menus.leftSlideMenu.items != null) {
				// The second action needs at least two items; otherwise it is hidden.
				if (xmlModel.viewDesign.menus.leftSlideMenu.items.size() > 1) {
					tvAction2.setText(xmlModel.viewDesign.menus.leftSlideMenu.items
							.get(1).caption);
					tvAction2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
				} else {
					tvAction2.setVisibility(View.GONE);
				}
			}

		}

		return convertView;
	}

	// 用当前行数据或Intent中的值替换动作参数后执行该动作
	private void actionItem(String action, int index) {
		// subTxtArray splits the action into segments. With one segment or fewer, the toast is
		// shown and the action does not run.
		String[] arrary = util.subTxtArray(action);
		Map<String, Object> map = ivModel.data.get(index);
		if (arrary.length > 1) {
			for (int i = 0; i < arrary.length; i++) {
				if (arrary[i].contains("=")) {
					// The text after the first "=" is the placeholder, and StringUtil.getConfigKey
					// turns it into the lookup key. A row value wins over an Intent extra of the
					// same name, and a placeholder found in neither stays as written.
					// String.replace swaps every occurrence of the placeholder in the action.
					String string = arrary[i].split("=")[1];
					string = StringUtil.getConfigKey(string);
					if (map.containsKey(string)) {
						action = action.replace(arrary[i].split("=")[1],
								StringUtil.getString(map.get(string)));
					} else if (((BaseActivity) mContext).getIntent().hasExtra(
							string)) {
						action = action
								.replace(arrary[i].split("=")[1],
										StringUtil
												.getString(((BaseActivity) mContext)
														.getIntent()
														.getStringExtra(string)));
					}
				}
			}
			// Runs once after all substitutions, with onClickItemId as its second argument.
			util.setOnclick(action, onClickItemId, null, null, null);
		} else {
			Toast.makeText(mContext, "参数传输错误", Toast.LENGTH_LONG).show();
		}
	}

}
