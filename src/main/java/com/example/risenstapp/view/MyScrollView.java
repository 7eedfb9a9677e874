package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 横向分页的滚动容器：唯一的子布局里的每个子View是一页，松手后停在最近的一页。
 * 翻页可在非UI线程调用（如轮播定时器），滚动会放到UI线程执行。
 */
public class MyScrollView extends HorizontalScrollView {
    public int currentPage = 0;// 当前页

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /** 上一页 */
    public void prePage() {
        if (currentPage > 0) {
            gotoPage(currentPage - 1);
        }
    }

    /** 下一页 */
    public void nextPage() {
        if (currentPage < getPageCount() - 1) {
            gotoPage(currentPage + 1);
        }
    }

    /** 跳到指定页 */
    public void gotoPage(final int page) {
        // currentPage changes at once, but the scroll runs later on the UI thread. Until then
        // currentPage can be ahead of what is shown.
        currentPage = page;
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(getPageX(page), 0);
            }
        });
    }

    private int getPageCount() {
        // Pages are the children of the single child. With no child there are zero pages.
        return getChildCount() == 0 ? 0 : ((ViewGroup) getChildAt(0)).getChildCount();
    }

    /** 某一页的滚动位置（不超过最大滚动距离） */
    private int getPageX(int page) {
        if (page >= getPageCount()) {
            return 0;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        // The last pages may not fill a whole viewport, so positions are capped at the maximum
        // scroll. Example: content 1000 px wide, viewport 400 px, cap 600.
        int maxX = Math.max(0, content.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
        return Math.min(content.getChildAt(page).getLeft(), maxX);
    }

    /**
     * A swipe stops where the finger lifts. onTouchEvent then snaps to the nearest page.
     */
    @Override
    public void fling(int velocityX) {
        // 不做惯性滚动，松手时按页对齐
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int nearest = 0;
            for (int i = 1; i < getPageCount(); i++) {
                // Strict < keeps the lower page when two pages are equally close.
                if (Math.abs(getPageX(i) - getScrollX()) < Math.abs(getPageX(nearest) - getScrollX())) {
                    nearest = i;
                }
            }
            gotoPage(nearest);
        }
        return handled;
    }
}
