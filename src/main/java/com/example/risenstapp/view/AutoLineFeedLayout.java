/*
 * Lays children out left to right and wraps them into rows within its width, using its own padding
 * and spacing attributes, and reports a tap on any child along with that child's index. Each
 * layout pass measures every child unconstrained, places it, then sets its tag and click listener.
 * onClick reads the tag back and forwards it to the registered OnItemClick.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.example.risenstapp.R;

/**
 * 展示组件(自动换行流)--加了点击事件
 */
public class AutoLineFeedLayout extends ViewGroup implements View.OnClickListener {
	private static final String TAG = "AutoLineFeedLayout";
	private static final boolean DEBUG = true;

	private int paddingLeft = 0;// 内边距左
	private int paddingRight = 0;// 内边距右
	private int paddingTop = 0;// 内边距上
	private int paddingBottom = 0;// 内边距下
	private int verticalSpacing = 0;// 垂直间距
	private int horizontalSpacing = 0;// 水平间距

	private int mWidth;// 容器的宽度

	public AutoLineFeedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 获得自定义屬性值
		init(attrs);
	}

	/** 监听器传递过来 */
	public OnItemClick mOnItemClick;

	public void setOnItemClick(OnItemClick onItemClick) {
		mOnItemClick = onItemClick;
	}

	public AutoLineFeedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLineFeedLayout(Context context) {
		this(context, null);
	}

	/** 获得自定义屬性值 */
	private void init(AttributeSet attrs) {
		// This padding comes from the view's own styleable attributes, separate from standard View
		// padding; any attribute left unset defaults to 0.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.AutoLineFeedLayout);

		horizontalSpacing = (int) typedArray.getDimension(
				R.styleable.AutoLineFeedLayout_horizontalSpacing, 0);// 水平间距
		// 内边距(左右上下)
		paddingLeft = (int) typedArray.getDimension(
				R.styleable.AutoLineFeedLayout_paddingLeft, 0);// 获得内边距左
		paddingTop = (int) typedArray.getDimension(
				R.styleable.AutoLineFeedLayout_paddingTop, 0);// 获得内边距上
		paddingBottom = (int) typedArray.getDimension(
				R.styleable.AutoLineFeedLayout_paddingBottom, 0);// 获得内边距下
		verticalSpacing = (int) typedArray.getDimension(
				R.styleable.AutoLineFeedLayout_verticalSpacing, 0);// 获得垂直间距
		paddingRight = (int) typedArray.getDimension(
				R.styleable.AutoLineFeedLayout_paddingRight, 0);// 获得内边距右
		typedArray.recycle();
	}

	private void log(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		log("l=" + l + " t=" + t + " r=" + r + " b=" + b);
		int count = getChildCount();
		mWidth = getWidth();
		log("mWidth=" + mWidth);

		int startOffsetX = paddingLeft;// 起始偏移位置
		int startOffsetY = paddingTop + 0;
		int rowHeight = 0;// 当前行最大高度
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			// Passing 0 for both specs means UNSPECIFIED, so each child reports its natural size
			// whatever the container's size.
			childView.measure(0, 0);
			int w = childView.getMeasuredWidth();
			int h = childView.getMeasuredHeight();
			log("w=" + w + "  h=" + h);

			/**
			 * 判断布局是否需要折行
			 */
			int preEndsetX = startOffsetX + w;
			// A child wraps only when it overflows the right padding edge and is not first in its
			// row, so a child wider than the row still gets a row to itself. E.g. width 300,
			// padding 10 on each side, spacing 5 and three 100-px children: the first two start at
			// x 10 and 115, and the third would end at 320 > 290, so it moves to x 10 on the next
			// row.
			if (preEndsetX > mWidth - paddingRight) {
				if (startOffsetX > paddingLeft) {
					startOffsetX = paddingLeft;
					// The gap between rows uses horizontalSpacing and the gap within a row uses
					// verticalSpacing; the row advance uses the previous row's tallest child height.
					startOffsetY = startOffsetY + rowHeight + horizontalSpacing;
					rowHeight = 0;
				}
			}
			childView.layout(startOffsetX, startOffsetY, startOffsetX + w,
					startOffsetY + h);
			startOffsetX = startOffsetX + w + verticalSpacing;
			rowHeight = Math.max(rowHeight, h);
			/** 设置tag和监听器 */
			childView.setTag(i);
			// Tags are rewritten on every layout pass, so after a relayout each child's tag
			// matches its current index.
			childView.setOnClickListener(this);
		}

	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		/** 当前点击的Item的位置 */
		int pos = (Integer) v.getTag();
		// Taps are ignored until setOnItemClick provides a listener.
		if (mOnItemClick != null) {
			mOnItemClick.onSingleClick(v, pos);
		}

	}

	/**
	 * 监听器接口
	 */
	public interface OnItemClick {
		/** 点击事件 */
		public void onSingleClick(View v, int pos);
	}

}
