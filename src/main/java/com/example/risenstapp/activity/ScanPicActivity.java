package com.example.risenstapp.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SamplePagerAdapter;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanPicActivity extends BaseActivity implements View.OnClickListener {

	private SamplePagerAdapter adapter;
	private HeadBar headBar;
	private ViewPager mViewPager;
	private int selectedPageNo = 1;
	private TextView tv_page;
	private String mFrom;
	private List<String> picturepath;
	private String orientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		picturepath = new ArrayList<>();
		init();

	}

	@Override
	protected void onResume() {
		Intent intent = getIntent();
		String orientation = intent.getStringExtra("orientation");
		// Configuration orientation 1 is portrait; the request is made only when the caller asks
		// for landscape and the screen is still portrait.
		if ("1".equals(orientation) && getResources().getConfiguration().orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	private void init() {
		headBar = (HeadBar) findViewById(R.id.HeadBra);
		mViewPager = (ViewPager) findViewById(R.id.Layout_Login1);
		tv_page = (TextView) findViewById(R.id.tv_page);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Stores the 1-based page number for display, e.g. position 0 shows "1/N".
				selectedPageNo = position + 1;
				tv_page.setText(selectedPageNo + "/" + picturepath.size());
			}
		});

		if (getIntent().hasExtra("images")) {
			String[] images = getIntent().getStringArrayExtra("images");
			for (int i = 0; i < images.length; i++) {
				picturepath.add(images[i]);
			}

			if (adapter == null) {
				adapter = new SamplePagerAdapter(this, picturepath);
				mViewPager.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			if (getIntent().hasExtra("page")) {
				// The "page" extra is a 0-based index: the label below adds 1 and it is handed
				// straight to setCurrentItem.
				selectedPageNo = getIntent().getIntExtra("page", 0);
			}
			// After this point selectedPageNo holds a 0-based value until a page is selected,
			// which then makes it 1-based again.
			tv_page.setText(selectedPageNo + 1 + "/" + picturepath.size());
			mViewPager.setCurrentItem(selectedPageNo);
			headBar.setVisibility(View.GONE);
		} else {
			headBar.setRightIsHide(true);
			headBar.setTitle("附件预览");
			headBar.setBackIsHide(false);
			headBar.setHeadBarOnclick(this);
			getData();
		}

	}

	private void getData() {
		String url = getIntent().getStringExtra("pictureURL");
		if (url != null) {
			String temp = getIntent().getStringExtra("temp");
			// With temp "1" the url is the picture itself and no list request is made.
			if ("1".equals(temp)) {
				picturepath.add(url);
				if (adapter == null) {
					adapter = new SamplePagerAdapter(ScanPicActivity.this, picturepath);
					mViewPager.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// selectedPageNo is still 1 here, so the label reads "1/N".
				tv_page.setText(selectedPageNo + "/" + picturepath.size());
			} else {
				new StringRequestUtil(this, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (StringRequestUtil.dialog != null) {
							StringRequestUtil.dialog.dismiss();
						}
						try {
							Log.d("response", response);
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("records")) {
								JSONObject obj = (JSONObject) jsonObject.get("records");
								JSONArray ja = obj.getJSONArray("list");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject j = ja.getJSONObject(i);
									Iterator<String> it = j.keys();
									while (it.hasNext()) {
										String key = it.next() + "";
										// Every key whose name contains "fileUrl" adds one
										// picture, so a single record can add more than one path.
										if (key.contains("fileUrl")) {
											String value = (String) j.get(key);
											picturepath.add(value);
										}
									}
								}
							}
							// The adapter is still built when the response lacks "records", which
							// leaves an empty pager reading "1/0".
							if (adapter == null) {
								adapter = new SamplePagerAdapter(ScanPicActivity.this, picturepath);
								mViewPager.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							tv_page.setText(selectedPageNo + "/" + picturepath.size());
						} catch (Exception e) {
							e.printStackTrace();
							toast("数据转换错误");
						}
					}
				}, "正在加载,请稍候...");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		default:
			break;
		}
	}

}
