/*
 * Draws a two-state switch and turns a completed tap into a request to change state. mOn is the
 * only state: onDraw reads it for the track colour and knob position, and toggleSwitch is its one
 * setter, which also redraws. When a listener is set, a tap only notifies it and leaves mOn
 * unchanged, so the listener must call toggleSwitch for the change to show. With no listener the
 * view flips itself.
 */
package com.selnoza.vr800.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A switch drawn as a rounded track with a round knob: blue with the knob on the right when on,
 * grey with the knob on the left when off. A tap asks the listener to change the state
 * ({@link OnStateChangedListener#toggleToOn()} when off, {@link OnStateChangedListener#toggleToOff()}
 * when on); the listener then calls {@link #toggleSwitch(boolean)}.
 */
public class SwitchView extends View {

    private static final int COLOR_ON = 0xFF2196F3;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOn;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /** Sets the state and redraws. */
    public void toggleSwitch(boolean on) {
        mOn = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 30 dp rounded to pixels (at density 2, that is 104 by 60 px), but
        // resolveSize lets the parent's spec override either size.
        setMeasuredDimension(resolveSize((int) (52 * density + 0.5f), widthMeasureSpec),
                resolveSize((int) (30 * density + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The track's ends are half-circles with a radius of half the content height, so the track
        // is a capsule whenever its width is at least its height.
        float radius = h / 2;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(mOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float knobRadius = radius * 0.85f;
        // The knob's centre sits one radius in from the chosen end, so the knob stays inside the
        // track. At 0.85 of that radius, a rim of track colour shows around it.
        float cx = mOn ? left + w - radius : left + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event is what lets the matching up event reach this view.
                return true;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                // Only a release inside the view's bounds counts as a tap. Lifting the finger
                // after sliding off the view changes nothing.
                if (x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // The superclass call runs any OnClickListener and click feedback; its result is returned
        // unchanged.
        boolean handled = super.performClick();
        if (mListener != null) {
            if (mOn) {
                mListener.toggleToOff();
            } else {
                mListener.toggleToOn();
            }
        } else {
            toggleSwitch(!mOn);
        }
        return handled;
    }
}
