package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片流式布局：按子View的外边距自动换行，高度随内容变化；点击子View回调 OnItemClick（继承自AutoLineFeedLayout）
 */
public class XCFlowLayout extends AutoLineFeedLayout {

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // maxWidth comes from the spec size. If that size is 0, every child after the first on a
        // line wraps.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChildWithMargins subtracts this layout's padding and the child's margins
            // itself.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 lets a child wider than maxWidth sit alone on its line instead of
            // wrapping before anything is placed. Example: maxWidth 300 and three 120 px children
            // make two lines, and height is the sum of both line heights.
            if (lineWidth > 0 && lineWidth + w > maxWidth) {// 换行
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        height += lineHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This must apply the same wrap rule as onMeasure, or children fall outside the measured
        // height.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = 0, top = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The tag is the child's index among all children, GONE ones included, so it matches
            // getChildAt.
            child.setTag(i);
            child.setOnClickListener(this);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (left > 0 && left + w > maxWidth) {
                left = 0;
                top += lineHeight;
                lineHeight = 0;
            }
            // Each slot's width includes both margins. The child is placed inside the slot, offset
            // by its left and top margin.
            int cl = getPaddingLeft() + left + lp.leftMargin, ct = getPaddingTop() + top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            left += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // MarginLayoutParams are required because onMeasure and onLayout cast every child's params
        // to them.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for other params makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams).
        return p instanceof MarginLayoutParams;
    }
}
