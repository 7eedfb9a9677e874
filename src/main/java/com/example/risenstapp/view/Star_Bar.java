package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.risenstapp.R;

/**
 * 星级评分条：5颗星，可显示小数分；setIsMoved(true)后可触摸打分
 */
public class Star_Bar extends View {
    private static final int STAR_COUNT = 5;
    private final int starSize;// 星星大小
    private final int starDistance;// 星星间距
    private float starMark = 0;// 分数
    private boolean integerMark = false;// 是否只取整数分
    private boolean isMoved = false;// 是否可触摸打分
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public Star_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 a star is 40 px and the gap is 10 px.
        starSize = (int) (20 * density);
        starDistance = (int) (5 * density);
        // 以(0,0)为左上角、starSize为边长的五角星
        float r = starSize / 2f, inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36° apart, alternating outer and inner radius (inner is 0.4 of outer),
            // starting straight up at −90°.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float len = i % 2 == 0 ? r : inner;
            float x = r + (float) (len * Math.cos(angle)), y = r + (float) (len * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setIsMoved(boolean isMoved) {
        this.isMoved = isMoved;
    }

    public void setStarMark(float mark) {
        if (integerMark) {
            // Rounds up, so 2.1 becomes 3. The result is then clamped to 0..5.
            mark = (float) Math.ceil(mark);
        }
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no padding at density 2: 5 × 40 + 4 × 10 = 240 px wide, 40 px high.
        int width = getPaddingLeft() + getPaddingRight() + starSize * STAR_COUNT + starDistance * (STAR_COUNT - 1);
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + starDistance), getPaddingTop());
            paint.setColor(getResources().getColor(R.color.views_star_off));
            canvas.drawPath(starPath, paint);
            // For a mark of 3.4, stars 0–2 are full, star 3 is 0.4 filled and star 4 gets no fill
            // (−0.6).
            float fill = Math.min(1, starMark - i);
            if (fill > 0) {
                // The clip keeps only the left part, so a fraction shows as a partly filled star.
                canvas.clipRect(0, 0, starSize * fill, starSize);
                paint.setColor(getResources().getColor(R.color.views_star_on));
                canvas.drawPath(starPath, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isMoved) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over while the user drags across the stars.
            getParent().requestDisallowInterceptTouchEvent(true);
            float x = event.getX() - getPaddingLeft();
            // 每颗星占 starSize+starDistance 宽，星内按比例得小数分
            int index = (int) (x / (starSize + starDistance));
            // At density 2, x = 70 gives index 1 and (70 − 50) / 40 = 0.5, so the mark is 1.5. In
            // a gap the ratio exceeds 1 and is capped. Left of the first star it goes negative and
            // ends at 0.
            float inStar = Math.min(1, (x - index * (starSize + starDistance)) / starSize);
            setStarMark(index + Math.max(0, inStar));
        }
        // Returns true for every event while movable, so the MOVE events after DOWN keep arriving.
        return true;
    }
}
