/*
 * Draws a two-thumb range selector and turns touches into selected values. The selection is held
 * as fractions of the absolute range, with normalizedMin never above normalizedMax. normalize and
 * toNormalized bring values and x coordinates into that 0..1 scale, and toX and denormalize map it
 * back out for drawing and for the listener. onTouchEvent picks a thumb on ACTION_DOWN, then moves
 * it on each MOVE and on UP, redrawing and reporting both values each time.
 */
package com.evrotro.hotels.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evrotro.hotels.R;

/**
 * A bar with two thumbs choosing a range between an absolute minimum and maximum. A drag moves
 * the thumb nearest to the touch, never past the other one, and reports the new values.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Fixed at construction; the runtime class of absoluteMinValue alone decides which Number type
     * denormalize hands to the listener.
     */
    private final T absoluteMinValue, absoluteMaxValue;
    // selected values as fractions of the absolute range
    private double normalizedMin = 0, normalizedMax = 1;
    /**
     * Chosen on ACTION_DOWN and kept for the MOVE and UP events that follow.
     */
    private boolean isMinThumbDragged;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius, lineHeight;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        // 12dp in pixels, e.g. 24px at density 2; the track is inset by this on both sides so a
        // thumb at 0 or 1 is still fully drawn.
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        lineHeight = thumbRadius / 3;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current max, so with max at 0.5 a min of 0.7 lands at 0.5; no listener
        // call is made.
        normalizedMin = Math.min(normalize(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(normalize(value), normalizedMin);
        invalidate();
    }

    /**
     * Example: absolute 0..200 and value 50 give 0.25; values outside the range clamp to 0 or 1,
     * and an empty range gives 0 instead of dividing by zero.
     */
    private double normalize(T value) {
        double min = absoluteMinValue.doubleValue();
        double range = absoluteMaxValue.doubleValue() - min;
        if (range == 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (value.doubleValue() - min) / range));
    }

    @SuppressWarnings("unchecked")
    private T denormalize(double normalized) {
        // Example: absolute 10..110 at 0.255 gives 35.5, which Integer bounds round to 36; Number
        // types not listed below come back as Double.
        double value = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        if (absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toX(double normalized) {
        // Example: width 300 and radius 24 give a 252px track, so 0.5 maps to 24 + 126 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // Before layout the width can be 0, leaving no track to divide by.
        if (width <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 20 thumb radii; its height is always 3 radii,
        // whatever the height spec says.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (3 * thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        // Grey track over the full inset width first, then the blue selected span and both thumbs
        // painted over it.
        canvas.drawRect(thumbRadius, y - lineHeight / 2, getWidth() - thumbRadius, y + lineHeight / 2, paint);
        paint.setColor(getResources().getColor(R.color.RoyalBlue));
        canvas.drawRect(toX(normalizedMin), y - lineHeight / 2, toX(normalizedMax), y + lineHeight / 2, paint);
        canvas.drawCircle(toX(normalizedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(normalizedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches left or right of the track clamp to 0 or 1.
        double touched = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // equal thumbs: the one that can move towards the touch
                isMinThumbDragged = Math.abs(touched - normalizedMin) < Math.abs(touched - normalizedMax)
                        || (normalizedMin == normalizedMax && touched < normalizedMin);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isMinThumbDragged) {
                    // Clamped to the other thumb, so the thumbs can meet but never cross.
                    normalizedMin = Math.min(touched, normalizedMax);
                } else {
                    normalizedMax = Math.max(touched, normalizedMin);
                }
                invalidate();
                // The listener is called on every MOVE and on UP, not on DOWN.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, denormalize(normalizedMin), denormalize(normalizedMax));
                }
                break;
            // Other actions, such as CANCEL, leave the values as they are.
            default:
                return false;
        }
        return true;
    }
}
