package com.lorvinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.risen.tclibrary.R;

/**
 * 可加载更多的列表：setPullLoadEnable(true) 后列表尾显示“加载更多”，点按时通知
 * IXListViewListener.onLoadMore，数据取完由调用方 stopLoadMore 复原。
 * 下拉刷新各调用方都关闭，因此不加列表头（列表头会使 onItemClick 的 position 错位）。
 */
public class TCListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView footer;

	public TCListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		// 12 dp converted to pixels. At density 2 that is 24 px.
		int p = (int) (12 * context.getResources().getDisplayMetrics().density);
		footer.setPadding(p, p, p, p);
		footer.setGravity(Gravity.CENTER);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footer.setText(R.string.xlistview_header_hint_loading);
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		// 外包一层，隐藏提示时列表尾高度为 0
		LinearLayout footerBox = new LinearLayout(context);
		footerBox.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added as non-selectable with no data, and before any adapter is set.
		addFooterView(footerBox, null, false);
		setPullLoadEnable(false);
	}

	/** 没有下拉刷新的列表头，调用方都传 false */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
		// Also resets the footer text from "loading" to the load-more hint.
		stopLoadMore();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** 没有刷新状态需要复原 */
	public void stopRefresh() {
	}

	public void stopLoadMore() {
		footer.setText(R.string.tc_load_more_hint);
	}

	/** 刷新时间只在下拉刷新的列表头中显示，本列表没有列表头 */
	public void setRefreshTime(String time) {
	}
}
