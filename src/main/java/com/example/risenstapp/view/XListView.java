package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 下拉提示画在列表顶部的内边距里，不是列表的头部视图，所以 position 和 getHeaderViewsCount()
 * 只对应调用方自己的数据和头部；加载更多是列表的底部视图，点击它或滚动到底部时触发 onLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final float OFFSET_RADIO = 1.8f;// 下拉阻尼

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;// 调用方设置的滚动监听
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private float mLastY = -1;
    private int mHeaderHeight = 0;// 当前下拉的高度
    private final int mRefreshHeight;// 松开即刷新的高度
    private String mRefreshTime;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView mFooterText;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.GRAY);
        View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mPullLoading = false;
        mFooterText.setText(R.string.views_xlistview_more);
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText(R.string.views_xlistview_more);
        }
    }

    /** 设置下拉提示里显示的最近更新时间 */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        invalidate();
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void startLoadMore() {
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterText.setText(R.string.views_xlistview_loading);
            if (mListViewListener != null) {
                mListViewListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        mHeaderHeight = height;
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    /** 列表是否已在顶部 */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && (mHeaderHeight > 0 || deltaY > 0 && isAtTop())) {
                    setHeaderHeight(Math.max(0, mHeaderHeight + (int) (deltaY / OFFSET_RADIO)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mPullRefreshing && mHeaderHeight > 0) {
                    if (mHeaderHeight >= mRefreshHeight) {
                        mPullRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    ev.setAction(MotionEvent.ACTION_CANCEL);// 下拉结束，不再当作点击
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderHeight > 0) {
            int state = mPullRefreshing ? R.string.views_xlistview_refreshing
                    : mHeaderHeight >= mRefreshHeight ? R.string.views_xlistview_ready : R.string.views_xlistview_pull;
            float lineHeight = mPaint.getFontSpacing();
            float y = mHeaderHeight / 2f + (mRefreshTime == null ? lineHeight / 3 : -lineHeight / 6);
            canvas.drawText(getResources().getString(state), getWidth() / 2f, y, mPaint);
            if (mRefreshTime != null) {
                canvas.drawText(getResources().getString(R.string.views_xlistview_time, mRefreshTime),
                        getWidth() / 2f, y + lineHeight, mPaint);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在最后一项（加载更多）时自动加载
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
