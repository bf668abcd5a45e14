// Stand-in for com.layer_net.stepindicator.StepIndicator (not served): a row of step circles, a tap selects one.
package com.layer_net.stepindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StepIndicator extends View {

    public interface OnClickListener {
        void onClick(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int stepsCount = 1, current;
    private OnClickListener listener;

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (40 * getResources().getDisplayMetrics().density));
    }

    public void setStepsCount(int stepsCount) {
        this.stepsCount = Math.max(1, stepsCount);
        invalidate();
    }

    public void setCurrentStepPosition(int position) {
        current = position;
        invalidate();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) stepsCount, r = Math.min(cell, getHeight()) / 3f, y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawLine(cell / 2, y, getWidth() - cell / 2, y, paint);
        for (int i = 0; i < stepsCount; i++) {
            paint.setColor(i == current ? Color.BLUE : Color.GRAY);
            canvas.drawCircle(cell * i + cell / 2, y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClickable()) {
            current = Math.min(stepsCount - 1, Math.max(0, (int) (event.getX() * stepsCount / getWidth())));
            invalidate();
            if (listener != null) listener.onClick(current);
        }
        return isClickable();
    }
}
