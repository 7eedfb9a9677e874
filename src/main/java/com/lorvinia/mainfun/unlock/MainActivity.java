package com.lorvinia.mainfun.unlock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.risen.tclibrary.R;

/**
 * 设置手势锁：在 3×3 的点阵上连续画两次相同的图案（至少 4 个点），保存图案并开启程序锁。
 */
public class MainActivity extends Activity {
	TextView tvHint;
	/** 第一次画的图案，等待第二次确认 */
	String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tc_unlock);
		tvHint = (TextView) findViewById(R.id.tvLockHint);
	}

	/** 一次绘制结束 */
	void onPattern(String pattern) {
		// Too short an attempt keeps firstPattern, so a first pattern already given still awaits
		// its confirmation.
		if (pattern.length() < 4) {
			tvHint.setText(R.string.tc_lock_too_short);
		} else if (firstPattern == null) {
			firstPattern = pattern;
			tvHint.setText(R.string.tc_lock_again);
		} else if (firstPattern.equals(pattern)) {
			// The pattern is saved before the lock is switched on.
			ShareUtils.setLockPattern(this, pattern);
			ShareUtils.setIsLock(this, true);
			Toast.makeText(this, R.string.tc_lock_done, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// After a mismatch the user starts over from the first drawing.
			firstPattern = null;
			tvHint.setText(R.string.tc_lock_mismatch);
		}
	}

	/**
	 * 手势点阵：手指经过的点依次连起来，抬起时把点序号串交给 MainActivity（设置）；在别的界面
	 * （FristActivity，程序锁开着时回到应用）与保存的图案比对，相同则关闭该界面，不同则拒绝。
	 */
	public static class LockView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final StringBuilder pattern = new StringBuilder();
		private float touchX = -1, touchY = -1;

		public LockView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setStrokeWidth(8);
		}

		/**
		 * Side of one grid cell. For example, a 300×450 view gives 100, so point 5 sits at (250,
		 * 150).
		 */
		private float cell() {
			return Math.min(getWidth(), getHeight()) / 3f;
		}

		private float cx(int i) {
			return cell() * (i % 3) + cell() / 2;
		}

		private float cy(int i) {
			return cell() * (i / 3) + cell() / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < 9; i++) {
				// Points are 0–8, one digit each, so indexOf of the digit shows whether it is
				// already in the pattern.
				paint.setColor(pattern.indexOf("" + i) >= 0 ? Color.parseColor("#1E88E5") : Color.GRAY);
				canvas.drawCircle(cx(i), cy(i), cell() / 8, paint);
			}
			paint.setColor(Color.parseColor("#1E88E5"));
			for (int k = 1; k < pattern.length(); k++) {
				int a = pattern.charAt(k - 1) - '0', b = pattern.charAt(k) - '0';
				canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
			}
			// touchX is -1 once the finger lifts; only while touching is the line drawn out to the
			// finger.
			if (pattern.length() > 0 && touchX >= 0) {
				int last = pattern.charAt(pattern.length() - 1) - '0';
				canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			touchX = event.getX();
			touchY = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Each new press starts a fresh pattern.
				pattern.setLength(0);
			}
			int col = (int) (touchX / cell()), row = (int) (touchY / cell());
			if (col >= 0 && col < 3 && row >= 0 && row < 3) {
				int i = row * 3 + col;
				// 手指要落在点附近才算经过
				if (Math.hypot(touchX - cx(i), touchY - cy(i)) < cell() / 3 && pattern.indexOf("" + i) < 0) {
					pattern.append(i);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				touchX = -1;
				// Outside MainActivity the hosting context must be an Activity, which is finished
				// on a match.
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).onPattern(pattern.toString());
				} else if (pattern.toString().equals(ShareUtils.getLockPattern(getContext()))) {
					((Activity) getContext()).finish();
				} else {
					Toast.makeText(getContext(), R.string.tc_lock_wrong, Toast.LENGTH_SHORT).show();
					pattern.setLength(0);
				}
			}
			invalidate();
			// Returning true keeps the move and up events coming after the down.
			return true;
		}
	}
}
