package com.example.risenstapp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * 应用列表适配器
 *
 */
public class ApplicationTwoListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * 处理点击动作工具类
	 */
	private ActionUtil util;
	private WindowsManagerUtil wmu;
	private ConfigModel model;
	private int menusChilWidth;
	private IndexDataModel dataList;
	private IndexDictionaries dictionaries;
	public BroadcastReceiverListener broadcastReceiverListener;

	/**
	 * 构造赋值，并注册刷新广播
	 * 
	 * @param context
	 * @param model
	 * @param util
	 */
	public ApplicationTwoListAdapter(Context context, ConfigModel model,
			ActionUtil util) {

		// The receiver registered below keeps this adapter reachable through the context until it
		// is unregistered; the field is public so the owner can unregister it.
		this.context = context;
		this.model = model;
		this.util = util;
		wmu = new WindowsManagerUtil(context);
		dictionaries = new IndexDictionaries();
		int windowsWidth = wmu.getWindowsWidth();
		// Each left-slide menu item takes a fifth of the window width, so three items on a 1080 px
		// screen give a 648 px action panel.
		int width = (windowsWidth / 5);
		// Any missing level of the menu config gives a zero-width panel, so the row cannot slide
		// open.
		if (model.viewDesign.menus == null) {
			menusChilWidth = 0;
		} else if (model.viewDesign.menus.leftSlideMenu == null) {
			menusChilWidth = 0;
		} else if (model.viewDesign.menus.leftSlideMenu.items == null) {
			menusChilWidth = 0;
		} else {
			menusChilWidth = model.viewDesign.menus.leftSlideMenu.items.size() * width;
		}
		IntentFilter intentFilter = new IntentFilter("refresh");
		broadcastReceiverListener = new BroadcastReceiverListener();
		context.registerReceiver(broadcastReceiverListener, intentFilter);

	}

	public void setData(IndexDataModel dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Reports an empty list until setData supplies both the model and its listData.
		return dataList == null ? 0
				: dataList.listData == null ? 0 : dataList.listData.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Static, so one pending delete position is shared by every instance of this adapter; -1 means
	 * nothing is waiting for deletion.
	 */
	private static int deleteIndex = -1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Map<String, String> data = dataList.listData.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_fromlistdata, null);
		}

		final MyScrollView msv = ViewHolder.get(convertView, R.id.msv);
		RelativeLayout rlLeft = ViewHolder.get(convertView, R.id.rlLeft);
		// The content pane is as wide as the window, so the action panel sits fully off screen
		// until the row is scrolled.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				wmu.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		rlLeft.setLayoutParams(lp);
		rlLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the row is slid open, a tap on the content first slides it closed instead
				// of opening the item.
				if (msv.currentPage > 0) {
					msv.prePage();
				} else {
					// 判断读通告配置文件点击是事件
					if (model.viewDesign.body.contentList.onClick
							.contains("openRSAttachment")) {
						
						util.setOnclick(model.viewDesign.body.contentList.onClick,
								"附件预览", null, "", "");
						
					} else {
						// 更新未读已读标签
						String key="";
						// 将已读未读状态改为已读
						key = String.valueOf(
								model.viewDesign.body.contentList.isRead)
								.replace("[ds.", "").replace("]", "");
						if (data.containsKey(key)) {
							// Marks the row as read locally before navigating, so the red title
							// colour clears on redraw.
							data.put(key, "1");
							notifyDataSetChanged();
						}
						// 判断配置文件webview是否配置跳转动作
						key = String
								.valueOf(model.viewDesign.body.contentList.itemId)
								.replace("[ds.", "").replace("]", "");
						// String.valueOf turns a null action into "null", so both an absent and an
						// empty action fall through to onClick.
						if (String
								.valueOf(model.viewDesign.body.contentList.action)
								.equals("null")
								| String
										.valueOf(model.viewDesign.body.contentList.action)
										.equals("")) {

							// 判断OnClick事件
							if (model.viewDesign.body.contentList.onClick
									.indexOf("[ds.") == 0) {
								String onClickKey = model.viewDesign.body.contentList.onClick
										.replace("[ds.", "").replace("]", "");
								String rsViewId = (String) data.get(onClickKey);
								if (rsViewId.contains("openRSView")) {
									util.getConfigInfo(rsViewId,(String) data.get(key));
								} else {
									// 获取标题
									String titleKey = model.viewDesign.body.contentList.title
											.replace("[ds.", "").replace("]","");
									String title = (String) data.get(titleKey);
									util.setOnclick(rsViewId, title, null, "","");
								}
							} else {

								if (!(String.valueOf(
										model.viewDesign.body.contentList.onClick)
										.equals("") | String
										.valueOf(model.viewDesign.body.contentList.onClick)
										.equals("null"))) {
									
									if (model.viewDesign.body.contentList.onClick
											.contains("openRSView")) {
										
										util.getConfigInfo(
												model.viewDesign.body.contentList.onClick,
												(String) data.get(key));
									} else if (model.viewDesign.body.contentList.onClick
											.contains("openWebView")) {
										String onClick = model.viewDesign.body.contentList.onClick
												.replace("[ds.", "").replace(
														"]", "");
										String rsViewId = (String) data.get(key);
										// Puts the row's item id in place of the key name inside
										// the openWebView action string.
										onClick = onClick.replace(key,
												rsViewId);
										
										String titleKey = model.viewDesign.body.contentList.title
												.replace("[ds.", "").replace(
														"]", "");
										String title = (String) data
												.get(titleKey);
										util.setOnclick(onClick,
												title, null, "", "");
									} else {
										util.setOnclick(
												model.viewDesign.body.contentList.onClick,
												model.viewDesign.body.contentList.title,
												null, "", "");
									}
								}
							}
						} else {
							String onClickKey = model.viewDesign.body.contentList.action
									.replace("[ds.", "").replace("]", "");
							String rsViewId = (String) data.get(onClickKey);
							if (rsViewId.contains("openRSView")) {
								util.getConfigInfo(rsViewId,(String) data.get(key));
							} else {
								// 获取标题
								String titleKey = model.viewDesign.body.contentList.title
										.replace("[ds.", "").replace("]","");
								String title = (String) data.get(titleKey);
								util.setOnclick(rsViewId, title, null, "", "");
							}
						}
					}
				}
			}
		});

		// The action panel's width is menusChilWidth, matching the number of configured menu
		// items.
		LinearLayout llRight = ViewHolder.get(convertView, R.id.llRight);
		LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(
				menusChilWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		llRight.setLayoutParams(lpRight);

		TextView tvTitle = ViewHolder.get(convertView, R.id.tvTitle);
		TextView tvdepar = ViewHolder.get(convertView, R.id.tvdepar);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		TextView tvAction1 = ViewHolder.get(convertView, R.id.tvAction1);
		TextView tvAction2 = ViewHolder.get(convertView, R.id.tvAction2);
		ImageView ivIcon = ViewHolder.get(convertView, R.id.ivIcon);

		// Only the first menu item feeds tvAction1; an empty item list leaves it visible with its
		// previous text.
		if (model.viewDesign.menus == null) {
			tvAction1.setVisibility(View.GONE);
		} else if (model.viewDesign.menus.leftSlideMenu == null) {
			tvAction1.setVisibility(View.GONE);
		} else if (model.viewDesign.menus.leftSlideMenu.items == null) {
			tvAction1.setVisibility(View.GONE);
		} else if (model.viewDesign.menus.leftSlideMenu.items != null
				&& model.viewDesign.menus.leftSlideMenu.items.size() > 0) {
			tvAction1.setText(model.viewDesign.menus.leftSlideMenu.items.get(0).caption);
			tvAction1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					actionItem(
							model.viewDesign.menus.leftSlideMenu.items.get(0).onClick,
							position);
				}
			});
		}

		if (model.viewDesign.menus == null) {
			tvAction2.setVisibility(View.GONE);
		} else if (model.viewDesign.menus.leftSlideMenu == null) {
			tvAction2.setVisibility(View.GONE);
		} else if (model.viewDesign.menus.leftSlideMenu.items == null) {
			tvAction2.setVisibility(View.GONE);
		} else if (model.viewDesign.menus.leftSlideMenu.items != null) {

			// tvAction2 shows only when a second menu item exists.
			if (model.viewDesign.menus.leftSlideMenu.items.size() > 1) {
				tvAction2.setText(model.viewDesign.menus.leftSlideMenu.items
						.get(1).caption);
				tvAction2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						actionItem(
								model.viewDesign.menus.leftSlideMenu.items.get(1).onClick,
								position);

					}
				});
			} else {
				tvAction2.setVisibility(View.GONE);
			}
		}
		// 标题
		String key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
		if (data.containsKey(key)) {
			tvTitle.setText(data.get(key));
		}
		// This configuration code limits titles to two lines with an ellipsis.
		if (MyApplication.CONFIGCODE == 10036) {
			tvTitle.setMaxLines(2);
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		}
		// 左方副标题
		key = String.valueOf(model.viewDesign.body.contentList.subTitleLeft).replace("[ds.", "").replace("]", "");
		if (data.containsKey(key)) {
			tvdepar.setText(data.get(key));
		}
		// 右方副标题
		key = String.valueOf(model.viewDesign.body.contentList.subTitleRight).replace("[ds.", "").replace("]", "");
		if (data.containsKey(key)) {
			tvTime.setText(data.get(key));
		}

		key = String.valueOf(model.viewDesign.body.contentList.isRead).replace("[ds.", "").replace("]", "");
		if (data.containsKey(key)) {
			// Any isRead value other than "1" or a missing one marks the row unread and draws the
			// title in red; the colour is never reset, so recycled views may keep it.
			if (!String.valueOf(data.get(key)).equals("null")
					& !String.valueOf(data.get(key)).equals("1")) {
				tvTitle.setTextColor(Color.RED);
			}
		}

		key = String.valueOf(model.viewDesign.body.contentList.iconurl).replace("[ds.", "").replace("]", "");
		if (data.containsKey(key)) {
			if (model.viewDesign.body.contentList.icontype != null) {
				String typeKey = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]","");
				// A type of "1" means the icon value is an image URL; any other value is looked up
				// as a local resource.
				if (String.valueOf(data.get(typeKey)).equals("1")) {
					ImageLoader.getInstance().displayImage(String.valueOf(data.get(key)),
							ivIcon, MyApplication.options);
				} else {
					ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(data.get(key))));
				}
			}
		} else {
			ivIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 左滑功能
	 * 
	 * @param action
	 */
	private void actionItem(String action, int index) {

		// An action must split into at least two parts; element 0 names the operation, such as
		// "listdelete" or "isread".
		String arrary[] = util.subTxtArray(action);
		if (arrary.length > 1) {
			// 点击事件
			String key = String.valueOf(model.viewDesign.body.contentList.itemId).replace("[ds.", "").replace("]", "");
			util.setOnclick(action, dataList.listData.get(index).get(key), null, null, null);
			// Clears any earlier pending delete so a later refresh broadcast removes only this
			// row.
			deleteIndex = -1;
			if (arrary[0].equals("listdelete")) {
				// 删除
				deleteIndex = index;
			} else if (arrary[0].equals("isread")) {
				// 更新未读已读标签
				key = String.valueOf(model.viewDesign.body.contentList.isRead).replace("[ds.","").replace("]", "");
				// Toggles the flag: anything set other than "1" becomes "1", and "1" or a missing
				// value becomes "0".
				if (!String.valueOf(dataList.listData.get(index).get(key)).equals("null")& String.valueOf(dataList.listData.get(index).get(key)).equals("1")==false) {
					//如果是未读状态，点击以后设置为已读
					dataList.listData.get(index).put(key, "1");
				} else {
					//已读--》未读
					dataList.listData.get(index).put(key, "0");
				}
				
			}
		} else {
			Toast.makeText(context, "参数传输错误", Toast.LENGTH_LONG).show();
		}
	}

	public class BroadcastReceiverListener extends BroadcastReceiver {

		public BroadcastReceiverListener() {
			
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			// On a successful "refresh" the pending row is removed, then the list redraws;
			// deleteIndex is not reset here, so a second success would remove another row at that
			// position.
			if (intent.getAction().equals("refresh")) {
				boolean isSuccess=intent.getBooleanExtra("isSuccess", false);
				if(isSuccess){
					if(deleteIndex!=-1){
						dataList.listData.remove(deleteIndex);
					}
					notifyDataSetChanged();
				}
			}
		}

	}
}
