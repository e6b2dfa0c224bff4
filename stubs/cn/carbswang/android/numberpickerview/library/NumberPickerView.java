// Stand-in for the NumberPickerView wheel picker (cn.carbswang.android:NumberPickerView), which is
// not served. Only the members the app calls, with the same names and meaning.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A vertical wheel of values from minValue to maxValue. The selected value sits in the middle row,
 * its neighbours above and below. Value v shows displayedValues[v - minValue], or the number itself
 * when no displayed values are set. Dragging moves the wheel a row at a time and a tap above or
 * below the middle steps one value; the listener hears of a change when the finger lifts. setValue
 * does not call the listener. The wheel does not wrap.
 */
public class NumberPickerView extends View {

    /** Called after the user changed the value. */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_COUNT = 3;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private OnValueChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSizeNormal;
    private final float textSizeSelected;
    private final int textColorNormal = 0xFF999999;
    private final int textColorSelected = 0xFF333333;
    private final int touchSlop;

    /** How far the wheel is dragged away from the selected row, in pixels. */
    private float dragOffset;
    private float lastY;
    private float downY;
    private int valueAtDown;
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs go only to View: the picker's own XML attributes are not read, so text sizes (14
     * and 16 sp), colours and the three shown rows are fixed, unlike the library, which takes
     * these from its layout attributes.
     */
    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSizeNormal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        textSizeSelected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void setContentTextTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /**
     * The array must hold at least maxValue - minValue + 1 labels, else IllegalArgumentException.
     */
    public void setDisplayedValues(String[] displayedValues) {
        if (displayedValues != null && maxValue - minValue + 1 > displayedValues.length) {
            throw new IllegalArgumentException("(maxValue - minValue + 1) should not be greater than"
                    + " displayedValues.length, now (maxValue - minValue + 1) is "
                    + (maxValue - minValue + 1) + " and displayedValues.length is "
                    + displayedValues.length);
        }
        this.displayedValues = displayedValues;
        requestLayout();
        invalidate();
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * The range may be passed through min > max while min and max are set one after the other.
     * The minimum is set before the new labels, so only the maximum and the labels are checked.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        clampValue();
    }

    public void setMaxValue(int maxValue) {
        checkRange(minValue, maxValue);
        this.maxValue = maxValue;
        clampValue();
    }

    /** Values outside minValue..maxValue are taken to the nearer end. */
    public void setValue(int value) {
        this.value = value;
        clampValue();
        dragOffset = 0;
        invalidate();
    }

    private void checkRange(int min, int max) {
        if (displayedValues != null && max - min + 1 > displayedValues.length) {
            throw new IllegalArgumentException("(maxValue - minValue + 1) should not be greater than"
                    + " displayedValues.length, now (maxValue - minValue + 1) is " + (max - min + 1)
                    + " and displayedValues.length is " + displayedValues.length);
        }
    }

    private void clampValue() {
        if (minValue <= maxValue) {
            value = Math.max(minValue, Math.min(maxValue, value));
        }
        invalidate();
    }

    private String labelOf(int v) {
        if (displayedValues != null) {
            int index = v - minValue;
            if (index >= 0 && index < displayedValues.length) {
                return displayedValues[index];
            }
            return "";
        }
        return String.valueOf(v);
    }

    /** A row is a little more than twice the selected text size. */
    private int rowHeight() {
        return (int) Math.ceil(textSizeSelected * 2.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSizeSelected);
        float textWidth = 0;
        if (minValue <= maxValue) {
            for (int v = minValue; v <= maxValue; v++) {
                textWidth = Math.max(textWidth, paint.measureText(labelOf(v)));
            }
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight()
                + rowHeight();
        int height = rowHeight() * SHOWN_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (minValue > maxValue) {
            return;
        }
        int row = rowHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int half = SHOWN_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) {
                continue;
            }
            float rowCenter = centerY + i * row + dragOffset;
            boolean selected = Math.abs(rowCenter - centerY) < row / 2f;
            paint.setTextSize(selected ? textSizeSelected : textSizeNormal);
            paint.setColor(selected ? textColorSelected : textColorNormal);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = rowCenter - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(labelOf(v), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || minValue > maxValue) {
            return false;
        }
        int row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                valueAtDown = value;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragOffset += event.getY() - lastY;
                    // Dragging down brings smaller values into the middle row.
                    while (dragOffset > row / 2f && value > minValue) {
                        value--;
                        dragOffset -= row;
                    }
                    while (dragOffset < -row / 2f && value < maxValue) {
                        value++;
                        dragOffset += row;
                    }
                    dragOffset = Math.max(-row / 2f, Math.min(row / 2f, dragOffset));
                    invalidate();
                }
                lastY = event.getY();
                return true;
            // A lift stops the wheel at once, with no fling or settling animation, unlike the
            // library, which scrolls on with the finger's speed.
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float centerY = getPaddingTop()
                            + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    if (event.getY() < centerY - row / 2f && value > minValue) {
                        value--;
                    } else if (event.getY() > centerY + row / 2f && value < maxValue) {
                        value++;
                    }
                    performClick();
                }
                finishTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void finishTouch() {
        dragging = false;
        dragOffset = 0;
        invalidate();
        if (value != valueAtDown && listener != null) {
            listener.onValueChange(this, valueAtDown, value);
        }
    }
}
