/*
 * Builds the row views of a configuration-driven form. Each get...View method takes an index into
 * model.viewDesign.body.formView.components, inflates a layout, fills it from that component and
 * tags the row with the component id. Clicks pass the component's onClick string to ActionUtil.
 * Text views that must later show chosen values are registered in peopleMapText under the
 * component id. newInstance keeps one shared instance per Activity, and model, mapText and
 * peopleMapText are static, so every row built for a screen reads the same model and all radio
 * groups share one selection map.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.TextureMapView;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.view.MapContainer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.util.XmppConnectTool;
import com.torbezo.vpn.logic.VSGService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GetCustomItemView {
	/**
	 * Static, so newInstance can swap the model in place, and listeners that re-read model at
	 * click time see the latest one rather than the one they were built with.
	 */
	static ConfigModel model;
	Context mContext;
	ActionUtil actionUtil;
	/**
	 * Maps a radio item's key to the text view of the option currently chosen. Each constructor
	 * resets it to empty, so it lives as long as the shared instance.
	 */
	static Map<String, TextView> mapText;
	/**
	 * Maps a component id to the text view that shows that component's current value. It is
	 * supplied by the caller, and the two-argument constructor leaves any earlier value in place.
	 */
	static Map<String, TextView> peopleMapText;

	public GetCustomItemView(Context context, ConfigModel model) {
		mContext = context;
		this.model = model;
		// The context must be an Activity, or this cast throws.
		actionUtil = ActionUtil.newInstance((Activity) mContext);
		mapText = new HashMap<String, TextView>();
	}

	public GetCustomItemView(Context context, ConfigModel model,
			Map<String, TextView> peopleMapText) {
		mContext = context;
		this.model = model;
		actionUtil = ActionUtil.newInstance((Activity) mContext);
		this.peopleMapText = peopleMapText;
		mapText = new HashMap<String, TextView>();
	}

	static GetCustomItemView getCustom;

	/**
	 * Returns the shared instance while it belongs to the same Activity, swapping only the model;
	 * a row of another screen gets an instance bound to that screen.
	 */
	public static GetCustomItemView newInstance(Context context, ConfigModel cModel) {
		// The comparison is by reference, so a new Activity instance, even of the same screen,
		// gets a fresh object and a fresh mapText.
		if (getCustom == null || getCustom.mContext != context)
			getCustom = new GetCustomItemView(context, cModel);
		else
			model = cModel;
		return getCustom;
	}
	public static GetCustomItemView newInstance(Context context, ConfigModel model,
			Map<String, TextView> peopleMapText) {
		// Always builds a new instance, replacing the shared one and resetting mapText.
		getCustom = new GetCustomItemView(context, model ,peopleMapText);
		return getCustom;
	}
	/**
	 * Builds a tappable menu row whose click asks to log out, runs the password action or loads
	 * another configuration.
	 */
	public View getButtonView(final int index) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_button,
				null);
		view.setTag( model.viewDesign.body.formView.components
				.get(index).id);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(Html.fromHtml( model.viewDesign.body.formView.components
				.get(index).lable));
		ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
		ImageView ivImg = (ImageView) view.findViewById(R.id.ivImg);
		String typeKey = model.viewDesign.body.formView.components
				.get(index).iconType;
		String urlKey = model.viewDesign.body.formView.components
				.get(index).iconUrl;
		// String.valueOf turns a null iconType into "null", so only the exact value "1" loads
		// iconUrl through ImageLoader; any other value is looked up as a drawable resource in
		// IndexDictionaries.
		if (String.valueOf(typeKey).equals("1")) {
			ImageLoader.getInstance().displayImage(String.valueOf(urlKey),
					ivImg, MyApplication.options);
		} else {
			ivImg.setImageResource(new IndexDictionaries()
					.getMapV(String.valueOf(typeKey)));
		}

		// Any valign other than top, center or bottom keeps the layout's own gravity.
		if (StringUtil.getString(model.viewDesign.body.formView.components
				.get(index).valign).equals("top")) {
			tvTitle.setGravity(Gravity.TOP);
		} else if (StringUtil.getString(model.viewDesign.body.formView.components
				.get(index).valign).equals("center")) {
			tvTitle.setGravity(Gravity.CENTER);
		} else if (StringUtil.getString(model.viewDesign.body.formView.components
				.get(index).valign).equals("bottom")) {
			tvTitle.setGravity(Gravity.BOTTOM);
		}

		// INVISIBLE hides the arrow but keeps its space, and a read-only row gets no click
		// listener at all.
		if (StringUtil.getString(model.viewDesign.body.formView.components
				.get(index).isEdited).equals("false")) {
			ivNext.setVisibility(View.INVISIBLE);
		} else {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks are substring matches taken in this order, so an onClick that
					// contains both close and editPwd is treated as close.
					if (model.viewDesign.body.formView.components
							.get(index).onClick.contains("close")) {
						final DialogUtil dialogUtil = new DialogUtil(
								(BaseActivity) mContext);
						dialogUtil.setOnClick(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming clears cached data, turns off both lock settings,
								// empties the image caches, closes the chat connection and logs
								// out of the VPN before returning to IndexActivity.
								MyApplication.removeCaching();
								MyApplication.removeConfigCaching();

								ShareUtils.setIsLock(mContext, false);
								ShareUtils
										.setIsFingerprintLock(mContext, false);
								// 清除图片缓存
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
								// 关闭聊天连接服务
								XmppConnectTool.closeConnection();
								dialogUtil.dismiss();
								// 退出VPN登录
								VSGService.logout((BaseActivity) mContext,null);
								// After IndexActivity starts, the shared instance is dropped, so
								// the next newInstance builds one bound to a live Activity rather
								// than to this finishing one.
								mContext.startActivity(new Intent(mContext,
										IndexActivity.class));
								// 销毁单例
								getCustom = null;
								((BaseActivity) mContext).finish();
							}
						});
						dialogUtil.viewInfo(R.layout.dialog_cance,
								"确定要退出登录并且清除所有缓存吗?", true, 0);

					} else if (model.viewDesign.body.formView.components
							.get(index).onClick.contains("editPwd")) {

						actionUtil
								.setOnclick(model.viewDesign.body.formView.components
										.get(index).onClick);
					} else {

						// Other actions load a configuration with an empty id, unlike the
						// selection rows, which pass their component id.
						actionUtil
								.getConfigInfo(
										model.viewDesign.body.formView.components
												.get(index).onClick, "");
					}

				}
			});
		}

		return view;
	}

	/**
	 * Builds a labelled phone-number row. The number comes from components.value, which the click
	 * reads again from the captured component.
	 */
	public View getCallPhone(int index) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_callphone, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
		TextView tvCallPhone = (TextView) view.findViewById(R.id.tvCallPhone);
		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(index);
		view.setTag(components.id);
		tvTitle.setText(StringUtil.getString(components.lable));
		tvContent.setText(StringUtil.getString(components.value));
		tvContent.setTag(components.id);

		// Read-only rows remove the call button with GONE, so the content can take its space.
		if (components.isEdited.equals("false")) {
			tvCallPhone.setVisibility(View.GONE);
		} else {
			tvCallPhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:"
							+ StringUtil.getString(components.value)));
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Builds a picker row. Its chosen value is later written into tvContent, which can be found by
	 * its component-id tag or through peopleMapText.
	 */
	public View getSelectedView(final int index) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_timeview, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

		ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
		final TextView tvContent = (TextView) view
				.findViewById(R.id.tvContent);

		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(index);
		tvContent.setTag(components.id);
		view.setTag(components.id);
		tvTitle.setText(components.lable);
		tvContent.setText(components.value);
		// The default value shows only as a hint while value is empty.
		tvContent.setHint(components.defaultValue);
		tvContent.setLines(1);
		// A single line with a middle ellipsis keeps both ends of a long value visible.
		tvContent.setEllipsize(TruncateAt.MIDDLE);
		if (peopleMapText != null) {
			peopleMapText.put(model.viewDesign.body.formView.components
					.get(index).id, tvContent);
		}
		if (components.isEdited.equals("false")) {
			ivNext.setVisibility(View.INVISIBLE);
		} else {
			ivNext.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The index is captured and the component is re-read from the static model at
					// click time, so swapping the model changes what this row does.
					actionUtil.getConfigInfo(
							model.viewDesign.body.formView.components.get(index).onClick,
							model.viewDesign.body.formView.components.get(index).id);
				}
			});
		}
		return view;
	}

	/**
	 * Builds the same row as getSelectedView, line for line.
	 */
	public View getSelectedLocationView(final int index) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_timeview, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

		ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
		final TextView tvContent = (TextView) view
				.findViewById(R.id.tvContent);

		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(index);
		tvContent.setTag(components.id);
		view.setTag(components.id);
		tvTitle.setText(components.lable);
		tvContent.setText(components.value);
		tvContent.setHint(components.defaultValue);
		tvContent.setLines(1);
		tvContent.setEllipsize(TruncateAt.MIDDLE);
		if (peopleMapText != null) {
			peopleMapText.put(model.viewDesign.body.formView.components
					.get(index).id, tvContent);
		}
		if (components.isEdited.equals("false")) {
			ivNext.setVisibility(View.INVISIBLE);
		} else {
			ivNext.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					actionUtil.getConfigInfo(
							model.viewDesign.body.formView.components.get(index).onClick,
							model.viewDesign.body.formView.components.get(index).id);
				}
			});
		}
		return view;
	}
	/**
	 * Builds a group of options from components.items, a comma-separated list of key=hint=action
	 * entries. For "a=Yes=act1,b=No=act2" it adds two items hinted Yes and No, whose clicks run
	 * act1 or act2 with this component's id.
	 */
	public View getRadioTerm(final int index) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_term,
				null);
		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(index);
		final LinearLayout llTerm = (LinearLayout) view
				.findViewById(R.id.llTerm);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(components.lable);
		view.setTag(components.id);
		if (components.items != null) {
			String[] aryItems = components.items.split(",");
			for (final String item : aryItems) {
				View itemView = LayoutInflater.from(mContext).inflate(
						R.layout.view_term_item, null);
				final TextView tvItemView = (TextView) itemView
						.findViewById(R.id.tvItem);
				// An entry without '=' stops the loop and returns the group with only the items
				// added so far.
				if (item.indexOf("=") == -1)

				{
					Toast.makeText(mContext, "Items配置错误", 0).show();
					return view;

				}
				tvItemView.setHint(item.split("=")[1]);
				llTerm.addView(itemView);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final String mapKey = item.split("=")[0];
						String mapValue="";
						// Finds the text of the first registered option that is not empty. mapText
						// is shared by all groups on the screen, so a choice in another group
						// counts too.
						Iterator<String> it = mapText.keySet().iterator();
						while(it.hasNext()){
							String key = it.next();
							mapValue = mapText.get(key).getText().toString();
							if(!mapValue.equals("")){
								break;
							}
						}

						// 已选择其他选项时先确认是否重新选择
						final boolean ifTrue = mapText.size() > 0
								& !mapText.containsKey(mapKey);
						if (ifTrue& !mapValue.equals("")) {
							final DialogUtil dialogUtil1 = new DialogUtil(mContext);
							dialogUtil1.setCanceledOnTouchOutside(false);
							dialogUtil1.setOnClick(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Confirming clears and unregisters every earlier option
									// before running the new action, so only this one remains in
									// mapText.
									Iterator<String> i = mapText.keySet()
											.iterator();
									while (i.hasNext()) {
										String key = i.next();
										mapText.get(key).setText("");
										i.remove();
									}
									actionUtil.getConfigInfo(item.split("=")[2],
											model.viewDesign.body.formView.components
													.get(index).id);
									mapText.put(mapKey, tvItemView);
									dialogUtil1.dismiss();
								};
							});
							dialogUtil1.viewInfo(R.layout.dialog_cance,
									"您已选择了其他选项，确定重新选择吗？", true, 0);
						} else {
							// Tapping the same key again, or tapping while no option shows text,
							// runs the action at once without asking.
							actionUtil.getConfigInfo(item.split("=")[2],
									model.viewDesign.body.formView.components
											.get(index).id);

							mapText.put(mapKey, tvItemView);
						}
						// peopleMapText is pointed at this item's text view on every click, even
						// before a confirmation dialog is answered.
						if (peopleMapText != null) {
							peopleMapText.put(model.viewDesign.body.formView.components.get(index).id,tvItemView);
						}

					}
				});
			}
		}
		return view;
	}
	/**
	 * Inflates the map layout and stores its map, address text, container and location icon in
	 * static fields of FromActivity. A widget absent from the layout leaves the earlier field
	 * value in place.
	 */
	public View getMapView(int index) {
		View view=	LayoutInflater.from(mContext).inflate(
				R.layout.location_layout, null);
		final ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
				.get(index);
		TextView addressTv= (TextView) view.findViewById(R.id.address_tv);
		TextureMapView mapView=(TextureMapView) view.findViewById(R.id.mapview);
		MapContainer	mapContainer= (MapContainer) view.findViewById(R.id.map_container);
		ImageView location_iv= (ImageView) view.findViewById(R.id.location_iv);
		if(mapView!=null){
			FromActivity.mapView=mapView;
		}
		if(addressTv!=null){
			FromActivity.addressTv=addressTv;
		}
		if (mapContainer!=null){
			FromActivity.mapContainer=mapContainer;
		}
		if(location_iv!=null){
			FromActivity.imageIcon=location_iv;
		}
		view.setTag(components.id);
		return view;
	}

}
