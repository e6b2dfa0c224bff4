/*
 * Draws a chart of seven daily bars from a WeekChartData. setData must run before measuring and
 * drawing, because onMeasure and onDraw read the labels, values, slot width, day count and width
 * that it copies. onMeasure sizes the view, centers the bar slots with leftOffset and drops the
 * cached PiecewiseInterpolator. onDraw then rebuilds that interpolator for the current height and
 * draws the label row, then each day's goal backdrop, bar, icon and numbers. Last comes the
 * daily-average row with its side lines. Bar heights come from PiecewiseInterpolator, which maps
 * step values to pixel heights.
 */
package unnamed;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

/**
 * Bar chart of the daily values of one week.
 */
public final class WeekBarChartView extends View {

    public interface BarTapListener {
    }

    /**
     * Maps a value to a bar height: one slope up to the goal value, a second one
     * above it, capped at the full height.
     */
    @SuppressWarnings("PointlessArithmeticExpression")
    static final class PiecewiseInterpolator implements Interpolator {
        /**
         * lowValue/lowOffset is the goal and its pixel height; highValue/highOffset is the largest
         * value and the full bar room in pixels.
         */
        float lowValue, highValue, lowOffset, highOffset;
        float upperSlope, lowerSlope, middleSlope, middleIntercept;
        boolean linearOnly = false;

        public PiecewiseInterpolator(float low_offset, float high_offset, float high_value, float low_value) {

            this.lowValue = low_value;
            this.highValue = high_value;
            this.lowOffset = low_offset;
            this.highOffset = high_offset;

            // upperSlope is one straight line from zero to the top; lowerSlope reaches lowOffset
            // exactly at the goal; the middle line joins (lowValue, lowOffset) to (highValue,
            // highOffset).
            this.upperSlope = high_offset / high_value;
            this.lowerSlope = low_offset / low_value;
            this.middleSlope = (high_offset - low_offset) / (high_value - low_value);
            this.middleIntercept = low_offset - (middleSlope * low_value);

            // The single line is used whenever it would already draw the goal taller than
            // lowOffset. Example: offsets 100 and 400 with values 6000 and 12000 give upperSlope
            // 0.0333, and 6000 × 0.0333 = 200 > 100, so the line is linear only. With highValue
            // 30000, 6000 × 0.0133 = 80 < 100, so the mapping becomes piecewise. When highValue
            // equals lowValue, the goal lands at highOffset, so the single line is taken as long
            // as highOffset exceeds lowOffset.
            this.linearOnly = (low_value * upperSlope > low_offset);

        }

        @Override
        public float getInterpolation(float input) {
            float output;
            if (linearOnly) {
                output = input * upperSlope;
            } else if (input > lowValue) {
                output = input * middleSlope + middleIntercept;
                if (output > highOffset) output = highOffset;
            } else output = input * lowerSlope;
            return output;
        }

    }

    /**
     * Read once so onMeasure can call getLayoutDirection only on API 17 and later.
     */
    private final static int SDK_VERSION = Build.VERSION.SDK_INT;

    private BarTapListener tapListener;

    private Context context;

    private WeekChartData data;

    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Typeface numberTypeface;

    private Paint paint;
    private Path path;

    private int viewHeight;
    private int viewWidth;

    private float density;

    private int leftOffset;
    private int barSlotWidth;
    private int dataCount;
    private int dayCount;
    private int firstIndex;
    private int indexStep;

    private int barColor;
    private int todayColor;
    private int emptyColor;
    private int gradientStartColor;
    private int gradientEndColor;
    private int recordColor;
    private int textLightColor;
    private int goalLineColor;
    private int gridLineColor;
    private int averageTextColor;

    private int selectedIndex;

    private LinearGradient barGradient;
    private Matrix gradientMatrix;
    private float gradientRotation;

    private Bitmap starBitmap;
    private Bitmap newRecordBitmap;

    /**
     * Keyed by 1-based day position (day 1 is the week's first day). Each value is a map whose
     * "value" and "goalIndex" entries are cast to Float.
     */
    private LinkedHashMap<Integer, HashMap<String, Object>> valuesByIndex;
    private ArrayList<String> labels;

    private float axisMax;
    private float dataMax;
    private float goalValue;

    private float baselineY;
    private float halfTextHeight;

    private String averageLabel = null;

    PiecewiseInterpolator interpolator = null;

    /**
     * Stays 0 (left to right) unless onMeasure reads a layout direction; 1 is the right-to-left
     * direction and mirrors the slots.
     */
    int layoutDirection = 0;
    /**
     * X position at which an item of the given width is centered in its slot;
     * in right-to-left layouts the order of the slots is mirrored.
     *
     * @param index       index of one bar, no matter how many bars there are.
     * @param barCount    number of bars
     * @param slotWidth   the width of the bar slot, not bar width
     * @param columnWidth width of the item to center
     */
    private float barCenterX(int index, int barCount, int slotWidth, float columnWidth) {
        // Returns the left x of an item of columnWidth centered in the slot; the `* 2F / 2F`
        // cancels out, and a columnWidth of 0 returns the slot center.
        float x;

        if (layoutDirection != 1) {
            // Example: index 2, slot 100, width 40 gives 2.5 × 100 − 20 = 230.
            x = (index + 0.5F) * slotWidth - columnWidth / 2.0F * 2F / 2F;
        } else {
            // Right to left, the same item with 7 bars gives (7 − 2 − 0.5) × 100 − 20 = 430.
            x = (barCount - index - 0.5F) * slotWidth - columnWidth / 2.0F * 2F / 2F;
        }
        return x;
    }

    /**
     * scale the bitmap.
     *
     * @param resBitmap    res bitmap to scale
     * @param scaleWidth   the width of scaled bitmap
     * @param scaleHeight  the height of scaled bitmap
     * @return the scaled bitmap
     */
    private static Bitmap scaleBitmap(Bitmap resBitmap, int scaleWidth, int scaleHeight) {
        Bitmap bitmap = null;
        int bmpHeight = resBitmap.getHeight();
        int bmpWidth = resBitmap.getWidth();
        // Separate x and y factors, so the result can be stretched to any target size rather than
        // keeping the source aspect ratio.
        float scaleH = scaleWidth / (float) bmpWidth;
        float scaleV = scaleHeight / (float) bmpHeight;
        try {
            bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            e.printStackTrace();
        }
        // After a failed allocation, garbage collection is requested and the allocation is tried
        // once more. If that also fails, null is returned and callers must check for it.
        if (bitmap == null) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (IllegalArgumentException | OutOfMemoryError oe) {
                oe.printStackTrace();
            }
        }
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Filtering and anti-aliasing smooth the scaled pixels while the matrix draws the
            // whole source into the target size.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Matrix matrix = new Matrix();
            matrix.postScale(scaleH, scaleV);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(resBitmap, matrix, paint);
        }
        return bitmap;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Paint.FontMetrics fm;
        float start;
        float subBarHeight;

        int divWho;

        float barLeftX;
        float barRightX;
        float baseHeight;
        float emptyTextHeight;
        float mainTextHeight;
        float dataTop;
        float topOffset;
        float emptyX;
        float labelTextHeight;
        float labelY;

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);

        paint.setTypeface(this.regularTypeface);

        paint.setPathEffect(null);

        // Everything up to the restore below is drawn relative to the first slot by shifting
        // leftOffset. The average row after the restore uses full-view coordinates.
        canvas.save();

        canvas.translate((float) this.leftOffset, 0.0F);

        paint.setTextSize(DisplayUtils.scaleText(13.0f, this.context));

        fm = paint.getFontMetrics();

        // Label height is the font's line height rounded up, then taken at three quarters to leave
        // tighter spacing.
        labelTextHeight = (float) Math.ceil((double) (fm.descent - fm.ascent));

        labelTextHeight = (float) ((double) (labelTextHeight * 3.0f) / 4.0D);

        // Labels sit 42 density units above the bottom, and the bar bottoms (baselineY) sit 24
        // units above the labels.
        labelY = ((float) this.viewHeight - (this.density * 42.0f));
        this.halfTextHeight = labelTextHeight / 2.0f;
        this.baselineY = labelY - 24.0f * this.density;

        // The top margin is a fraction of the view height in density units, chosen by height/28.
        // Example: a 280-unit view gives 10 > 0.2, so 5% gives 14 units. The bar room is then
        // baselineY − half the label height − (14 + 24) × density pixels.
        mainTextHeight = (float) this.viewHeight / this.density;
        emptyTextHeight = mainTextHeight / 28.0f;
        mainTextHeight *= (emptyTextHeight > 0.2f ? 0.05f : emptyTextHeight > 0.1f ? 0.02f : 0.01f);
        // Here emptyTextHeight is reused as the largest value the axis must fit, the larger of the
        // week's maximum and the goal.
        emptyTextHeight = Math.max(this.dataMax, this.goalValue);
        mainTextHeight = ((this.baselineY - this.halfTextHeight) - (mainTextHeight + 24.0f) * this.density);

        // The goal's pixel height is 40 density units plus half a slot, but never more than half
        // the bar room.
        emptyX = this.density * 40.0f;
        emptyX += (int) ((float) this.barSlotWidth / 2.0f);
        dataTop = mainTextHeight / 2.0f;
        if (emptyX > dataTop) {
            emptyX = dataTop;
        }
        // Built once per size; onMeasure and setData clear it so the next draw rebuilds it with
        // current heights and values.
        if (this.interpolator == null) {
            this.interpolator = new PiecewiseInterpolator(emptyX, mainTextHeight, emptyTextHeight, this.goalValue);
        }
        Locale locale = this.context.getResources().getConfiguration().locale;

        String language = locale.getLanguage().toLowerCase();

        // Labels start at firstIndex and advance by indexStep. The loop is bounded by both the
        // label count and dayCount.
        for (int i = this.firstIndex; i < this.labels.size() && i < this.dayCount; i += this.indexStep) {
            paint.setTextSize(DisplayUtils.scaleText(13.0f, this.context));
            String text = labels.get(i);

            dataTop = paint.measureText(text);

            // The today label is drawn bold in todayColor, and its x is kept between 0 and
            // viewWidth minus its width.
            if (text.equals(this.context.getString(R.string.today))) {
                paint.setColor(this.todayColor);
                paint.setTypeface(this.boldTypeface);
                emptyX = barCenterX(i, this.dayCount, this.barSlotWidth, dataTop);
                emptyX = Math.max(0f, emptyX);
                emptyX = Math.min(emptyX, (float) viewWidth - dataTop);

                // For these languages the word is split at its character midpoint and drawn at
                // size 10 on two lines, the first one label height higher. The continue skips the
                // single-line draw below.
                if (language.equals("fr") || language.equals("ru") || language.equals("uk") ||
                        language.equals("nl") || language.equals("vi")) {
                    String todayLeft = text.substring(0, text.length() / 2);
                    String todayRight = text.substring(text.length() / 2);
                    paint.setTextSize(DisplayUtils.scaleText(10.0f, this.context));

                    emptyTextHeight = paint.measureText(todayLeft);
                    mainTextHeight = paint.measureText(todayRight);

                    float leftX = barCenterX(i, this.dayCount, this.barSlotWidth, emptyTextHeight);
                    float rightX = barCenterX(i, this.dayCount, this.barSlotWidth, mainTextHeight);

                    canvas.drawText(todayLeft, Math.max(0f, leftX), labelY - labelTextHeight, paint);
                    canvas.drawText(todayRight, Math.max(0f, rightX), labelY, paint);
                    continue;
                }
            } else {
                paint.setColor(this.barColor);
                paint.setTypeface(this.regularTypeface);
                // Other labels shrink by one size step from 13 until they fit the slot minus 2
                // density units.
                emptyX = (float) this.barSlotWidth - (this.density * 2.0f);
                float textSize = 13.0f;
                while (dataTop > emptyX) {
                    --textSize;
                    paint.setTextSize(DisplayUtils.scaleText(textSize, this.context));
                    dataTop = paint.measureText(text);
                }
                emptyX = barCenterX(i, this.dayCount, this.barSlotWidth, dataTop);
            }


            float drawStart = labelY;
            emptyX = Math.max(0f, emptyX);

            // Single-line labels are lifted a third of the label height above labelY, and x is
            // clamped to 0 so the first label cannot start left of the chart.
            canvas.drawText(text, emptyX, drawStart - labelTextHeight / 3, paint);
        }

        // The sum of the truncated daily values, used for the weekly average.
        int dateSum = 0;

        int index = 0;
        for (; index < this.dayCount; index++) {
            long date;
            // Map keys are 1-based, so slot index 0 reads key 1.
            HashMap<String, Object> dataEntry = this.valuesByIndex.get(Integer.valueOf(index + 1));

            float value = 0.0f;
            float someIndex = value;

            if (dataEntry != null) {
                // A missing value counts as 0; present values are truncated to whole numbers
                // before being summed and drawn.
                Float value_float = (Float) dataEntry.get("value");
                if (value_float == null)
                    dateSum += value;
                else
                    dateSum += (int) (value = value_float.intValue());

                // The score drawn inside reached bars; 0 when absent, so nothing is drawn.
                Float idx_float = (Float) dataEntry.get("goalIndex");
                if (idx_float != null)
                    someIndex = idx_float.intValue();

                // in millis
                Number date_num = (Number) dataEntry.get("date");
                // A missing date becomes 0, which only matches the record date if that date is
                // also 0.
                if (date_num != null)
                    date = date_num.longValue();
                else
                    date = 0;

            } else {
                date = 0;
            }

            bringTheBar: {

                // center of the bar slot
                float barMiddleX = barCenterX(index, this.dayCount, this.barSlotWidth, 0f);
                // Bars fill 88% of the slot, 0.44 on each side of the center: a 100-pixel slot
                // gives an 88-pixel bar.
                barLeftX = barMiddleX - 0.44f * (float) this.barSlotWidth;
                barRightX = barMiddleX + 0.44f * (float) this.barSlotWidth;

                // Days below the goal first get a goal-height backdrop, so the bar drawn over it
                // shows how much is left.
                if (value < this.goalValue) {
                    baseHeight = interpolator.getInterpolation(this.goalValue);
                    mainTextHeight = this.baselineY - baseHeight;
                    paint.setColor(this.goalLineColor);
                    canvas.drawRect(barLeftX, mainTextHeight, barRightX, this.baselineY, paint);
                }
                // draw the bar
                if (value > 0.0f) {
                    baseHeight = interpolator.getInterpolation(value);
                    float barTop = this.baselineY - baseHeight;
                    // The bar top is moved 2 pixels down but kept at least 2 pixels above the
                    // baseline, so tiny values still show. Example: baseline 500 and height 1 give
                    // 499 + 2 = 501, capped to 498, for a 2-pixel bar.
                    dataTop = barTop + 2.0f;
                    if (dataTop > this.baselineY - 2.0f)
                        dataTop = this.baselineY - 2.0f;

                    paint.setTypeface(this.numberTypeface);
                    paint.setTextSize(DisplayUtils.scaleText(14.0f, this.context));

                    fm = paint.getFontMetrics();
                    // baseHeight now holds the line height of the size-14 number font; icons are
                    // raised by it plus 8 density units above the baseline.
                    baseHeight = (float) Math.ceil((double) (fm.descent - fm.ascent));

                    int valueColor = this.recordColor;

                    // 2: the record date with at least 6000 shows the new record icon
                    // 1: a reached goal shows a star
                    int barStatus;
                    // The record icon takes precedence over the star. It needs the entry date to
                    // equal the data's userStartTime and a value of at least 6000.
                    if (date == this.data.userStartTime && value >= 6000.0f) {
                        barStatus = 2;
                    } else if (value >= this.goalValue) {
                        barStatus = 1;
                    } else {
                        barStatus = 0;
                    }


                    if (barStatus > 0) {

                        // The gradient is defined over 0–100 vertically. Scaling y by bar
                        // height/100 and moving it to the bar's top-left fits it to this bar
                        // exactly. Example: a 250-pixel bar uses a scale of 2.5.
                        this.gradientMatrix.reset();
                        this.gradientMatrix.setScale(1.0f, (this.baselineY - dataTop) / 100.0f);
                        this.gradientMatrix.postRotate(this.gradientRotation);
                        this.gradientMatrix.postTranslate(barLeftX, dataTop);
                        this.barGradient.setLocalMatrix(this.gradientMatrix);
                        paint.setColor(this.gradientStartColor);
                        paint.setShader(this.barGradient);

                    } else {
                        // Below-goal bars are plain grey, and their value text uses
                        // averageTextColor instead of recordColor.
                        paint.setColor(this.emptyColor);
                        valueColor = this.averageTextColor;
                    }
                    canvas.drawRect(barLeftX, dataTop, barRightX, this.baselineY, paint);

                    // Clears the shader so icons and text drawn next are not filled with the
                    // gradient.
                    paint.setShader(null);

                    switch (barStatus) {
                        case 1:
                            // The icon is reloaded and rescaled only if it is missing or recycled.
                            // Its side is max(slot/2 − 10dp, 10dp), using integer slot/2. Example:
                            // a 100-pixel slot at density 2 gives max(30, 20) = 30 pixels.
                            if (this.starBitmap == null || this.starBitmap.isRecycled()) {
                                Bitmap starIcon = BitmapCache.loadBitmapResource(this.context, R.drawable.ic_star);
                                divWho = (int) (this.barSlotWidth / 2 - (this.density * 10.0f));
                                start = this.density * 10.0f;
                                start = Math.max(divWho, (int) start);
                                this.starBitmap = scaleBitmap(starIcon, (int) start, (int) start);
                            }
                            // scaleBitmap can return null, so the icon is drawn only when one
                            // exists.
                            if (this.starBitmap != null && !this.starBitmap.isRecycled()) {
                                canvas.drawBitmap(this.starBitmap, barMiddleX - (float) (this.starBitmap.getWidth() / 2), this.baselineY - (this.density * 8.0f) - baseHeight - this.starBitmap.getHeight(), paint);
                            }
                            break;
                        case 2:
                            if (this.newRecordBitmap == null || this.newRecordBitmap.isRecycled()) {
                                Bitmap record_icon = BitmapCache.loadBitmapResource(this.context, R.drawable.ic_new_record);
                                divWho = (int) (this.barSlotWidth / 2 - (this.density * 10.0f));
                                start = this.density * 10.0f;
                                start = Math.max(divWho, (int) start);
                                this.newRecordBitmap = scaleBitmap(record_icon, (int) start, (int) start);
                            }
                            if (this.newRecordBitmap != null && !this.newRecordBitmap.isRecycled()) {
                                canvas.drawBitmap(this.newRecordBitmap,  barMiddleX - (float) (this.newRecordBitmap.getWidth() / 2), this.baselineY - (this.density * 8.0f) - baseHeight - this.newRecordBitmap.getHeight(), paint);
                            }
                            break;
                        default:
                            break;
                    }

                    // The white score is drawn near the bar bottom, only on reached or record bars
                    // with a positive score. It still uses the size-14 number font.
                    if (barStatus > 0) {
                        paint.setColor(this.textLightColor);
                        if (someIndex > 0.0) {
                            String parseInt = String.valueOf((int) someIndex);
                            subBarHeight = paint.measureText(parseInt) / 2;
                            canvas.drawText(parseInt, barMiddleX - subBarHeight, this.baselineY - this.halfTextHeight - (this.density * 6.0f), paint);
                        }
                    }

                    paint.setTypeface(this.boldTypeface);
                    paint.setTextSize(DisplayUtils.scaleText(13.0f, this.context));
                    String forText = String.valueOf(((int) value));
                    dataTop = paint.measureText(forText);

                    // The value number is centered over the bar, 4 density units above its top
                    // (the top capped at baseline − 2), then lifted half a label height.
                    emptyTextHeight = Math.min(barTop, this.baselineY - 2.0f) - (this.density * 4.0f);
                    paint.setColor(valueColor);
                    canvas.drawText(forText, barMiddleX - (dataTop / 2.0f), emptyTextHeight - this.halfTextHeight, paint);
                }
            }
        }

        // Undoes the leftOffset translation, so the average row is laid out across the whole view
        // width.
        canvas.restore();

        // The average row is shown only in labelMode 0, which WeekChartData sets when the week
        // contains the current time.
        if (this.data.labelMode == 0) {
            paint.setTypeface(this.regularTypeface);
            paint.setTextSize(DisplayUtils.scaleText(14.0f, this.context));

            fm = paint.getFontMetrics();

            emptyX = (float) Math.ceil((double) (fm.descent - fm.ascent));
            topOffset = density * 8.0F;

            // The average always divides the summed whole values by 7, including days without
            // data.
            String text = String.format(locale, "%s %d", this.averageLabel, dateSum/7);


            dataTop = paint.measureText(text);
            // The text is centered: x = (viewWidth − width)/2. Each side line is that length minus
            // 39 density units; results between −15 and 8 units are raised to 8, and lines are
            // drawn only when positive. Example: width 1080, text 300, density 3 gives x = 390 and
            // lines of 390 − 117 = 273 pixels.
            emptyTextHeight = (float) this.viewWidth - dataTop;
            mainTextHeight = emptyTextHeight / 2.0f;
            emptyTextHeight = mainTextHeight - (this.density * 39.0f);
            if (emptyTextHeight < this.density * 8.0f && emptyTextHeight > this.density * -15.0F)
                emptyTextHeight = this.density * 8.0f;


            if (emptyTextHeight > 0.0f) {
                // Lines run at the vertical middle of the text line, starting 8 density units in
                // from each edge and running toward the text.
                float emptyLineY = labelY + topOffset + fm.bottom + (emptyX / 2.0f);

                this.path.reset();
                this.path.moveTo(this.density * 8.0f, emptyLineY);
                this.path.rLineTo(emptyTextHeight, 0.0f);
                this.path.moveTo((float) this.viewWidth - (this.density * 8.0f), emptyLineY);
                this.path.rLineTo(-emptyTextHeight, 0.0f);

                paint.setColor(this.gridLineColor);
                paint.setStrokeWidth(this.density);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(this.path, paint);
            }
            // Restores the fill style changed to stroke for the lines, so the text is filled.
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(averageTextColor);
            canvas.drawText(text, mainTextHeight, labelY + topOffset + emptyX, paint);
            return;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the measure spec, but width is the screen width copied in setData, so
        // setData must come first.
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int viewWidth = this.viewWidth;
        setMeasuredDimension(viewWidth, viewHeight);
        // Centers dayCount slots. Example: width 1080, slot 150 and 7 days give (1080 − 1050)/2 =
        // 15.
        leftOffset = (this.viewWidth - this.barSlotWidth * dayCount) / 2;
        // Forces onDraw to rebuild the height mapping for the new height.
        interpolator = null;

        if (WeekBarChartView.SDK_VERSION >= 17) {
            layoutDirection = this.getLayoutDirection();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // With useLargeScale set, every touch event is consumed; otherwise the default View
        // handling applies.
        if (data.useLargeScale) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    if (tapListener != null) {
                        int index = (int) Math.floor((event.getX() - leftOffset) / barSlotWidth);
                    }
                    break;
            }
            return true;
        } else return super.onTouchEvent(event);
    }

    public final void setData(WeekChartData data) {
        this.data = data;
        // Each new data set clears any tap listener and sets selectedIndex to -1.
        this.selectedIndex = -1;
        this.tapListener = null;
        this.density = data.density;
        this.valuesByIndex = data.dataByIndex;
        this.labels = data.labels;
        this.axisMax = data.axisMax;
        this.barSlotWidth = data.barSlotWidth;
        this.dataMax = 0.0f;

        // Finds the week's largest value for the interpolator's top. Every entry must hold a
        // non-null Float under "value", because it is unboxed here.
        Iterator<Integer> iterator = this.valuesByIndex.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            float value = (Float) this.valuesByIndex.get(key).get("value");
            if (this.dataMax < value) {
                this.dataMax = value;
            }
        }
        this.goalValue = data.goalValue;
        this.dataCount = data.dataByIndex.size();
        this.indexStep = data.stepSize;
        this.firstIndex = data.startIndex;
        this.dayCount = data.dayCount;
        this.viewWidth = data.screenWidth;

        // The icon side is max(slot/2 − 10dp, 10dp), the same rule onDraw uses when reloading.
        int length = (int) ((barSlotWidth / 2) - (this.density * 10.0f));
        int value = (int) (this.density * 10.0f);
        length = Math.max(length, value);
        int width = this.starBitmap.getWidth();
        // Larger icons are scaled down directly; smaller ones are reloaded from the resource
        // first, so growing starts from the resource image rather than from an earlier shrunk
        // copy.
        if (width > length) {
            starBitmap = scaleBitmap(starBitmap, length, length);
        } else if (width < length) {
            starBitmap = BitmapCache.loadBitmapResource(this.context, R.drawable.ic_star);
            starBitmap = scaleBitmap(starBitmap, length, length);
        }

        length = (int) ((barSlotWidth / 2) - (this.density * 10.0f));
        value = (int) (this.density * 10.0f);
        length = Math.max(length, value);
        width = this.newRecordBitmap.getWidth();
        if (width > length) {
            newRecordBitmap = scaleBitmap(newRecordBitmap, length, length);
        } else if (width < length) {
            newRecordBitmap = BitmapCache.loadBitmapResource(this.context, R.drawable.ic_new_record);
            newRecordBitmap = scaleBitmap(newRecordBitmap, length, length);
        }

        // Values and slot width changed, so the next draw rebuilds the height mapping.
        this.interpolator = null;
    }

    public WeekBarChartView(Context context) {
        super(context);
        this.paint = new Paint();
        this.path = new Path();

        this.averageLabel = null;
        this.interpolator = null;

        this.layoutDirection = 0;
        this.context = context;

        this.regularTypeface = TypefaceCache.getInstance().getRobotoRegular();
        this.boldTypeface = TypefaceCache.getInstance().getRobotoMedium();
        this.numberTypeface = TypefaceCache.getInstance().getRobotoBold();

        this.barColor = ContextCompat.getColor(context, R.color.grey_5);
        this.todayColor = ContextCompat.getColor(context, R.color.red_ff5e62);
        this.emptyColor = ContextCompat.getColor(context, R.color.wp_gray_4);
        this.gradientStartColor = ContextCompat.getColor(context, R.color.pink_FF2480);
        this.gradientEndColor = ContextCompat.getColor(context, R.color.orange_FF9247);
        this.recordColor = ContextCompat.getColor(context, R.color.red_ff5e62);
        this.textLightColor = ContextCompat.getColor(context, R.color.white);
        this.goalLineColor = ContextCompat.getColor(context, R.color.wp_grey_3);
        this.gridLineColor = ContextCompat.getColor(context, R.color.grey_6);
        this.averageTextColor = ContextCompat.getColor(context, R.color.grey_8);

        // The gradient spans 0–100 vertically and is stretched onto each reached bar through
        // gradientMatrix in onDraw.
        this.barGradient = new LinearGradient(0.0f, 0.0f, 0.0f, 100.0f, new int[]{this.gradientStartColor, this.gradientEndColor}, null, Shader.TileMode.CLAMP);
        this.gradientRotation = 0.0f;
        this.gradientMatrix = new Matrix();

        // Icons are loaded here because setData reads their widths to decide whether to rescale
        // them.
        this.starBitmap = BitmapCache.loadBitmapResource(this.context, R.drawable.ic_star);
        this.newRecordBitmap = BitmapCache.loadBitmapResource(this.context, R.drawable.ic_new_record);

        this.averageLabel = context.getString(R.string.daily_average);
    }

}
