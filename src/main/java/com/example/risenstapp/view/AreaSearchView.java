/*
 * Provides a collapsible quick-search bar that switches between a title hint and an input row on
 * tap, and starts a search when Enter is pressed. Each Enter press records its time and the
 * trimmed text, then schedules a 400 ms timer task. That task runs off the UI thread and posts the
 * text back through the handler, which calls the startSearch listener. The clear button either
 * empties the text and notifies delSearch, or collapses the bar when the text is already empty.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.WindowsManagerUtil;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：快速搜索功能
 */
public class AreaSearchView extends RelativeLayout {

	private changeViewHeight changeViewHeight;
	private startSearch startSearch;
	private changeSearchType changeSearchType;
	private delSearch delSearch;

	View view;
	TextView tvSearchTitle;// 搜索提示文本
	TextView tvClean;// 清除文本
	LinearLayout llSearchFoot;// 搜索类型
	LinearLayout llSearch;// 整体界面
	EditText edtSearch;
	Context context;
	Timer timer;
	TextView tv;
	WindowsManagerUtil wmUtil;
	/**
	 * Time of the latest Enter press in milliseconds; null until the first press, and read by the
	 * pending timer task when it fires.
	 */
	Long time;

	/**
	 * Trimmed text captured at the latest Enter press; the timer task searches only if the field
	 * still holds this text.
	 */
	String oldText = "";
	/**
	 * Created without a Looper argument, so it delivers on the thread that builds the view and
	 * lets the timer thread hand the text to startSearch there; startSearch must be set before a
	 * search message arrives.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				startSearch.startSearch(msg.obj.toString());
				break;
			}
		}

	};

	private ConfigModel.ViewDesign.Body.Search search;

	public AreaSearchView(Context context) {
		super(context);
		initView(context);
	}

	public AreaSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AreaSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		wmUtil = new WindowsManagerUtil(context);
		// Inflating with a null parent drops the layout root's XML layout parameters, so addView
		// gives it this RelativeLayout's defaults.
		view = LayoutInflater.from(context)
				.inflate(R.layout.area_search_layout, null);
		addView(view);

		tvSearchTitle = (TextView) view.findViewById(R.id.tvSearchTitle);
		tvClean = (TextView) view.findViewById(R.id.tvClean);
		llSearchFoot = (LinearLayout) view.findViewById(R.id.llSearchFoot);
		llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
		edtSearch = (EditText) view.findViewById(R.id.edtSearch);
		edtSearch.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {// 如果敲击回车，立刻搜索
					final Timestamp now = new Timestamp(
							System.currentTimeMillis());
					if (time == null) {
						time = now.getTime();
					}
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					// Only the latest press keeps a live timer; cancelling the previous one means
					// its search never fires.
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							boolean isStop = oldText
									.equals(edtSearch.getText().toString()
											.trim());

							// By the time this runs, time holds this press's timestamp unless a
							// later press replaced it, so the difference is normally 0; e.g. a
							// press at 1000 ms leaves time at 1000, and the check at 1400 ms
							// passes if the text is unchanged.
							if (((now.getTime() - time) > 400 | (now.getTime() - time) == 0)
									& isStop) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = edtSearch.getText().toString().trim();
								handler.sendMessage(msg);
							}
						}
					}, 400);
					time = now.getTime();
					oldText = edtSearch.getText().toString().trim();
				}
				// Returning false leaves the key unconsumed, so the EditText still handles Enter
				// itself.
				return false;
			}
		});
		setOnClick();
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

	public void setOnClick() {
		llSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edtSearch.getVisibility() == View.GONE) {
					edtSearch.setVisibility(View.VISIBLE);
					tvClean.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.VISIBLE);
					tvSearchTitle.setVisibility(View.GONE);

				} else {
					edtSearch.setVisibility(View.GONE);
					tvClean.setVisibility(View.GONE);
					tvSearchTitle.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.GONE);

				}
			}
		});

		tvClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field makes the clear button collapse the bar; otherwise it only
				// empties the text and stays expanded.
				if (edtSearch.getText().toString().equals("")) {
					edtSearch.setVisibility(View.GONE);
					tvClean.setVisibility(View.GONE);
					tvSearchTitle.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.GONE);

				} else {
					edtSearch.setText("");
					if (delSearch != null) {
						delSearch.delSearch();
					}
				}
			}
		});

	}

	public void setSearch() {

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
		public void changeSearchType(String typeid, boolean isHint);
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
	
	/**
	 * 功能描述：搜索文本被清除时调用
	 */
	public interface delSearch {
		public void delSearch();
	}

	public void setDelStartSearch(delSearch delSearch) {
		this.delSearch = delSearch;
	}
}
