/*
 * Provides a search bar that fires a debounced search 400 ms after typing stops, plus a row of
 * search-type tabs built from a ConfigModel search configuration. setSearch stores the config,
 * sets the hint, wires the expand, collapse and clear clicks, and builds the tabs, reporting the
 * first tab through changeSearchType at once. Text changes go through a timer task that posts back
 * to the handler, which passes the text to startSearch. Expanding and collapsing ask the host to
 * resize through changeViewHeight.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.WindowsManagerUtil;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：文件搜索展示框处理
 */
public class FileSearchView extends RelativeLayout {

	private changeViewHeight changeViewHeight;
	private startSearch startSearch;
	private changeSearchType changeSearchType;

	View view;
	TextView tvSearchTitle;
	TextView tvClean;
	LinearLayout llSearchFoot;
	EditText edtSearch;
	Context context;
	Timer timer;
	TextView tv;
	WindowsManagerUtil wmUtil;
	Long time;
	
	String oldText = "";
	/**
	 * Bound to the thread that creates the view, so the search callback runs there rather than on
	 * the timer thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				if(startSearch!=null){
					startSearch.startSearch(msg.obj.toString());
				}
				break;
			}
		}
		
	};

	private ConfigModel.ViewDesign.Body.Search search;

	public FileSearchView(Context context) {
		super(context);
		initView(context);
	}

	public FileSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FileSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		wmUtil = new WindowsManagerUtil(context);
		// Inflating into this attaches the layout and returns this view itself, so view and this
		// are the same object.
		view = LayoutInflater.from(context).inflate(R.layout.view_filesearch,
				this);

		tvSearchTitle = (TextView) findViewById(R.id.tvSearchTitle);
		tvClean = (TextView) findViewById(R.id.tvClean);
		llSearchFoot = (LinearLayout) findViewById(R.id.llSearchFoot);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			private String beforeString;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String nowString = s.toString();
				if (!nowString.equals(beforeString)) {
					final Timestamp now = new Timestamp(
							System.currentTimeMillis());
					if (time == null) {
						time = now.getTime();
					}
					// Cancelling the previous timer drops its search, so only the last change
					// within 400 ms fires; e.g. 'a' at 1000 ms and 'b' at 1200 ms leave one task
					// at 1600 ms that searches for "ab".
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							boolean isStop = oldText.equals(s.toString());
							// time is read when the task runs; with no later change it equals this
							// change's timestamp, so the difference is 0 and the search goes ahead
							// if the text still matches oldText.
							if (((now.getTime() - time) > 400 | (now
									.getTime() - time) == 0)
									& isStop) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								// s is the live editable and the handler converts it to a string
								// only on dispatch, so the text sent is the field's content at
								// that moment.
								msg.obj = s;
								handler.sendMessage(msg);
							}

						}
					}, 400);
					time = now.getTime();
				
					oldText =s.toString(); 
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeString = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 设置搜索类型的提示文本
	 */
	public void setTvSearchTitleTxt(String txt) {
		tvSearchTitle.setHint(txt);
		edtSearch.setHint(txt);
	}

	/**
	 * 点击事件
	 */

	public void setOnClick(final ConfigModel.ViewDesign.Body.Search search) {

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edtSearch.getVisibility() == View.GONE) {
					edtSearch.setVisibility(View.VISIBLE);
					tvClean.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.VISIBLE);
					tvSearchTitle.setVisibility(View.GONE);
					// Expanding asks the host to grow only when the config has search types, but
					// collapsing always asks it to shrink, so setChangeViewHeight must be called
					// before the bar is tapped.
					if (search.type != null && search.type.size() != 0) {
						changeViewHeight.changeViewHeight(true);
					}

				} else {
					edtSearch.setVisibility(View.GONE);
					tvClean.setVisibility(View.GONE);
					tvSearchTitle.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.GONE);
					changeViewHeight.changeViewHeight(false);
				}
			}
		});

		tvClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edtSearch.getText().toString().equals("")) {
					edtSearch.setVisibility(View.GONE);
					tvClean.setVisibility(View.GONE);
					tvSearchTitle.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.GONE);
					if (search.type != null && search.type.size() != 0) {
						changeViewHeight.changeViewHeight(false);
					}
				} else {
					// Emptying the text fires the text watcher, so a search for the empty string
					// follows 400 ms later.
					edtSearch.setText("");
				}
			}
		});

	}

	/**
	 * 功能描述：渲染搜索出的条件
	 * 
	 * @param search
	 *            搜索配置
	 */
	public void setSearch(ConfigModel.ViewDesign.Body.Search search) {
		this.search = search;
		MyApplication.search = search;
		// String.valueOf turns a null default into "null", so a null or empty default leaves the
		// existing hint unchanged.
		if (!String.valueOf(search.defaultValue).equals("")
				& !String.valueOf(search.defaultValue).equals("null")) {
			setTvSearchTitleTxt(search.defaultValue);
		}
		setOnClick(search);

		/** 渲染搜索框 */
		if (search.type != null && search.type.size() != 0) {
			// Tabs split the window width minus 10 dp equally and share one LayoutParams object;
			// e.g. a 1080-px window, dip2px(10) returning 30 and three types give 350-px tabs.
			final int width = wmUtil.getWindowsWidth() - wmUtil.dip2px(10);
			android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
					(width / search.type.size()), LayoutParams.FILL_PARENT);

			int index = 0;
			for (ConfigModel.ViewDesign.Body.Search.Type type : search.type) {
				TextView textView = new TextView(context);
				textView.setText(type.typeName);
				textView.setTag(type.typeId);
				textView.setBackgroundResource(R.drawable.shap_txt);
				textView.setLayoutParams(lp);
				textView.setTextColor(Color.parseColor("#45484A"));
				textView.setGravity(Gravity.CENTER);
				llSearchFoot.addView(textView);
				// The first tab starts selected and is reported at once with isHint false, so
				// setChangeSearchType must be called before setSearch.
				if (index == 0) {
					textView.setBackgroundColor(Color.parseColor("#3D8DF4"));
					textView.setTextColor(Color.parseColor("#ffffff"));
					tv = textView;
					changeSearchType.changeSearchType(tv.getTag().toString(),
							false);
				}
				index++;
				textView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// tv holds the selected tab; it gets its default style back before the
						// tapped tab is highlighted and reported with isHint true.
						tv.setBackgroundResource(R.drawable.shap_txt);
						tv.setTextColor(Color.parseColor("#45484A"));
						tv = (TextView) v;
						tv.setBackgroundColor(Color.parseColor("#3D8DF4"));
						tv.setTextColor(Color.parseColor("#ffffff"));
						changeSearchType.changeSearchType(
								tv.getTag().toString(), true);
					}
				});
			}

		}
	}

	/**
	 * 功能描述：重新设置界面高度 true：放大 false：缩小
	 */
	public interface changeViewHeight {
		public void changeViewHeight(boolean isEx);
	}

	public void setChangeViewHeight(changeViewHeight changeViewHeight) {
		this.changeViewHeight = changeViewHeight;
	}
	/**
	 * 功能描述：重新加载列表数据
	 */
	public interface changeSearchType {
		public void changeSearchType(String typeid,boolean isHint);
	}
	public void setChangeSearchType(changeSearchType changeSearchType) {
		this.changeSearchType = changeSearchType;
	}
	/**
	 * 功能描述：开始搜索
	 */
	public interface startSearch {
		public void startSearch(String searchText);
	}
	public void setStartSearch(startSearch startSearch) {
		this.startSearch = startSearch;
	}
	
}
