/*
 * Builds a form screen from a JSON configuration passed in the launching intent. init parses the
 * configuration, sets up the header bar from its top section, then walks the form components in
 * order, recording each in mapType and appending a view for it to a vertical container.
 * "QRCodeText" components become a label with an icon and "sendButton" components become a styled
 * button whose click runs the configured action through actionUtil; other kinds get no view.
 * Header clicks send the back and right button actions to a fresh ActionUtil.
 */
package com.example.risenstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class AppLoginActivity extends BaseActivity {
	private LinearLayout llContent;
	private HeadBar headBar;
	private ConfigModel model;
	private IndexDictionaries dictionaries;
	/**
	 * Keyed by component id; a repeated id replaces the earlier entry.
	 */
	private Map<String, FromSubmitConfigModel> mapType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_login_activity);

		llContent = (LinearLayout) findViewById(R.id.ll_content);
		headBar = (HeadBar) findViewById(R.id.headBar);
		init();
	}

	private void init() {
		mapType = new HashMap<String, FromSubmitConfigModel>();
		dictionaries = new IndexDictionaries();
		String s = getIntent().getStringExtra("model");
		Gson gson = new Gson();
		model = gson.fromJson(s, ConfigModel.class);
		// Gson yields null for a missing or empty extra, so only a toast is shown and no header or
		// form is built.
		if (model == null) {
			toast("数据加载失败,请稍候再试!");
			return;
		}
		setHeadBarConfig(model);
		setConfigure(model);

	}

	/**
	 * 添加headBar
	 * **/
	private void setHeadBarConfig(ConfigModel model) {
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);
	}

	/**
	 * 绑定配置
	 * 
	 * @param model
	 */
	private void setConfigure(ConfigModel model) {
		// Views are added in list order, so the configuration's component order is the on-screen
		// order.
		for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
			FromSubmitConfigModel fromModel = new FromSubmitConfigModel();
			fromModel.action = model.viewDesign.body.formView.components.get(i).component;
			fromModel.mFrom = model.viewDesign.body.formView.components.get(i).id;
			fromModel.mTitle = model.viewDesign.body.formView.components.get(i).lable;
			// The entry is stored before the view is built, so components with no matching view
			// kind are still recorded.
			mapType.put(model.viewDesign.body.formView.components.get(i).id,
					fromModel);
			View view = getContentView(model.viewDesign.body.formView.components
					.get(i));
			if (view != null) {
				llContent.addView(view);
			}
		}
	}

	private View getContentView(final ConfigModel.ViewDesign.Body.FormView.Components component) {
		View view = null;
		// 文字
		if (component.component.equals("QRCodeText")) {
			view = LayoutInflater.from(this).inflate(R.layout.qr_code_text,
					null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			if (!TextUtils.isEmpty(component.lable)) {
				tvTitle.setText(component.lable);
			}
			if (!TextUtils.isEmpty(component.iconType)) {
				// An iconType of "1" loads iconUrl as a remote image; any other non-empty value
				// treats iconUrl as a key into IndexDictionaries for a local drawable, with
				// String.valueOf turning a null URL into "null".
				if (component.iconType.equals("1")) {
					if (!TextUtils.isEmpty(component.iconUrl)) {
						ImageLoader.getInstance().displayImage(
								component.iconUrl, ivIcon,
								MyApplication.options);
					}
				} else {
					ivIcon.setImageResource(dictionaries
							.getMapV(String.valueOf(component.iconUrl)));
				}
			}
		}
		// 按钮
		else if (component.component.equals("sendButton")) {
			view = LayoutInflater.from(this).inflate(R.layout.app_login_button,
					null);
			Button button = (Button) view.findViewById(R.id.button);
			if (!TextUtils.isEmpty(component.backgroundColor)) {
				// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
				// IllegalArgumentException on an unknown string.
				button.setBackgroundColor(Color
						.parseColor(component.backgroundColor));
			}
			if (!TextUtils.isEmpty(component.fontColor)) {
				button.setTextColor(Color.parseColor(component.fontColor));
			}
			if (!TextUtils.isEmpty(component.lable)) {
				button.setText(component.lable);
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The "id" extra is read from the intent at click time, not when the button is
					// built.
					actionUtil
							.setOnclick(
									component.onClick,
									getIntent().getExtras().getString("id"),
									null, "", "");
				}
			});
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A new ActionUtil is created on every header click, after the base class has handled the
		// click.
		actionUtil = ActionUtil.newInstance(AppLoginActivity.this);
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
					model.viewDesign.top.leftButton.caption,
					model.viewDesign.menus, "", model.viewTemplate.id);
		} else if (v.getId() == R.id.ivRight) {
			// A right-button action containing "openRSView" goes to getConfigInfo with only action
			// and caption; any other action goes through setOnclick with menus and template id.
			if (model.viewDesign.top.rightButton.onClick.contains("openRSView")) {
				actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,
						model.viewDesign.top.rightButton.caption);
			} else {
				actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
						model.viewDesign.top.rightButton.caption,
						model.viewDesign.menus, "", model.viewTemplate.id);
			}
		}
	}

}
