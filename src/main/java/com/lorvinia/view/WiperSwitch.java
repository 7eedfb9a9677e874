package com.lorvinia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点按切换开/关并通知 OnChangedListener；开为蓝色，关为灰色。
 */
public class WiperSwitch extends View {

	/**
	 * Called only after a tap toggles the state; setChecked changes the state without calling
	 * this.
	 */
	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private boolean checked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 by 30 dp unless the parent fixes the size; at density 2 that is 104 by 60
		// px.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 开关固定画在右侧，宽高比约 5:3
		float h = getHeight();
		// The track keeps a 5:3 ratio: at 60 px high it is at most 100 px wide, and a wider view
		// leaves empty space on the left.
		float w = Math.min(getWidth(), h * 5 / 3);
		float left = getWidth() - w;
		rect.set(left, 0, getWidth(), h);
		paint.setColor(checked ? Color.parseColor("#1E88E5") : Color.parseColor("#CCCCCC"));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob is 3 px less than half the height, which leaves a rim of track around it.
		float r = h / 2 - 3;
		canvas.drawCircle(checked ? getWidth() - h / 2 : left + h / 2, h / 2, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Toggles when the finger lifts, so one tap changes the state once. Returning true for
		// every action keeps the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			checked = !checked;
			invalidate();
			if (listener != null) {
				listener.OnChanged(this, checked);
			}
		}
		return true;
	}
}
