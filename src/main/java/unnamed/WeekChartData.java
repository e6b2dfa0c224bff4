/*
 * Builds the input for the week chart. It finds the week containing startMillis from the first
 * weekday and makes seven labels: weekday names with a today entry for the current week, or short
 * dates otherwise. It places the records that fall in that week into dataByIndex under 1-based day
 * positions. It then derives the axis step and maximum from the largest value, the screen height
 * and useLargeScale. Finally it takes density, screen width and bar slot width from the display
 * metrics. WeekBarChartView.setData reads the package-private fields directly.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;

/**
 * The data source of the week chart: labels and daily values of one 7-day period.
 */
public final class WeekChartData implements Serializable {

    private long axisStep;
    ArrayList<String> labels;
    LinkedHashMap<Integer, HashMap<String, Object>> dataByIndex;
    float density;
    int screenWidth;
    int barSlotWidth;

    /**
     * 0 = weekday names for the week holding now; 1 = M/d dates; 2 = yy/M/d dates for other years;
     * -1 only before labels are built.
     */
    int labelMode = -1;
    private int rangeFactor = 1;
    private int zeroOffset = 0;
    /**
     * Starts true; it raises the axis minimums to 10000 and makes the chart view consume touches.
     */
    boolean useLargeScale = true;

    private int initialStep = 0;

    float goalValue;
    long axisMax;
    int dayCount;
    int startIndex;
    int stepSize;
    /**
     * Compared with each bar's date to decide whether the record icon is shown.
     */
    long userStartTime;

    private int leftPadding;
    private long weekStartMillis;

    /**
     * @param context         context
     * @param data            ArrayList<ActivityLog>, records sorted from newest to oldest
     * @param startMillis     a time within the week to chart
     * @param firstDayOfWeek  first day of week, or a negative value to use the stored setting
     */
    public WeekChartData(Context context, ArrayList<ActivityLog> data, long startMillis, int firstDayOfWeek ) {
        this.goalValue = StepUtils.getGoal(context);
        this.userStartTime = StepUtils.getMaxRecordDate(context);
        Calendar cal = Calendar.getInstance();
        cal.get(Calendar.HOUR_OF_DAY);
        // Truncates the time to midnight in the default time zone, so later day arithmetic and the
        // today comparison work on whole days.
        cal.setTimeInMillis(startMillis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.getTimeInMillis();
        this.dataByIndex = new LinkedHashMap<>();
        StepUtils.getUnitType(context);
        if (firstDayOfWeek < 0) {
            firstDayOfWeek = StepUtils.getFirstOfWeek(context);
        }

        // Move back to the first day of the week
        int offset = DateUtils.weekdayIndex(firstDayOfWeek, DateUtils.toDayKey(cal));
        // Steps back by the offset computed from the first weekday, giving midnight of the week's
        // first day; weekStartMillis keeps that instant.
        cal.add(Calendar.DAY_OF_YEAR, -offset);
        this.weekStartMillis = cal.getTimeInMillis();
        this.dayCount = 7;


        // The day keys of the first and seventh day are found on a clone, so cal still starts at
        // the week's first day for the label loop.
        Calendar tempStartCal = (Calendar) cal.clone();
        long chartStart = DateUtils.dayKeyOf(tempStartCal.getTimeInMillis());
        tempStartCal.add(Calendar.DAY_OF_YEAR, 7 - 1);
        long chartEnd = DateUtils.dayKeyOf(tempStartCal.getTimeInMillis());

        this.stepSize = 1;
        this.startIndex = 0;

        // Initialize labels
        labels = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        // Weekday-name mode is chosen only when the current time lies strictly inside this week.
        if (currentTimeMillis > weekStartMillis && currentTimeMillis < DateUtils.addDays(cal, 7)) {
            this.labelMode = 0;
        }

        int modeMDY = 1;
        int modeYMD = 2;

        SimpleDateFormat mDateFormat = new SimpleDateFormat("M/d", Locale.getDefault());
        SimpleDateFormat ymdDateFormat = new SimpleDateFormat("yy/M/d", Locale.getDefault());

        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);

        int j = 0;
        while (j < 7) {
            // For other weeks the format is chosen per day from that day's year. A week crossing a
            // year boundary can therefore mix M/d and yy/M/d labels.
            if (this.labelMode != 0) {
                if (cal.get(Calendar.YEAR) == currentYear) {
                    this.labelMode = modeMDY;
                } else {
                    this.labelMode = modeYMD;
                }
            }
            switch (this.labelMode) {
                case 0:
                    String[] weekNameList = context.getResources().getStringArray(R.array.week_name);
                    //noinspection UnnecessaryLocalVariable
                    long millis = cal.getTimeInMillis();

                    // cal is at midnight, so equality with the start of today marks exactly the
                    // current day.
                    if (DateUtils.startOfToday() == millis) {
                        labels.add(j, context.getString(R.string.today));
                    } else {
                        // Wraps j + firstDayOfWeek into 0–6. Example: first day 1 and j = 6 give
                        // 7, which wraps to 0.
                        int index = (j + firstDayOfWeek);
                        if (index >= 7) {
                            index -= 7;
                        } else if (index < 0) {
                            index += 7;
                        }
                        labels.add(j, weekNameList[index]);
                    }

                    break;
                case 1:
                    labels.add(j, mDateFormat.format(cal.getTime()));
                    break;
                default:
                    labels.add(j, ymdDateFormat.format(cal.getTime()));
                    break;
            }
            // Advances one day per label, so after the loop cal is one day past the week.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            j++;
        }

        // Add values
        for (int i = 0; i < data.size(); i++) {
            ActivityLog rec = data.get(i);
            // Records must be sorted newest first. The loop stops at the first one before the week
            // and skips those after it.
            if (rec.dayKey < chartStart) break;
            if (rec.dayKey <= chartEnd) {
                // Stored under the day offset plus 1, matching the 1-based keys the view reads. A
                // second record for the same day replaces the first.
                int dt = DateUtils.daysBetween(chartStart, rec.dayKey);
                HashMap<String, Object> recMap = new HashMap<>();
                recMap.put("date", rec.dayKey);
                // Steps are rounded half up to a whole number and stored as a Float, which the
                // view casts back.
                recMap.put("value", new BigDecimal(rec.totalSteps).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue());
                recMap.put("goalIndex", rec.score);
                this.dataByIndex.put(dt + 1, recMap);
            }
        }

        // Get maxValue
        float maxValue = 0.0f;
        for (int key : dataByIndex.keySet()) {
            maxValue = Math.max(maxValue, (Float) dataByIndex.get(key).get("value"));
        }

        // A week with no positive value gets a fixed axis: 10000 when useLargeScale is set,
        // otherwise 5000.
        if (maxValue == 0.0f) {
            this.axisStep = 5000;
            this.axisMax = 5000;
            if (this.useLargeScale) {
                this.axisStep = 10000;
                this.axisMax = 10000;
            }
        } else {
            // Round axisStep up to a multiple of 5000
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float screenHeight = metrics.heightPixels;
            int minInterval = 5000;
            // Rounds the maximum up to a multiple of 5000, at least 5000. Example: 7300 gives
            // ceil(1.46) = 2, so 10000.
            this.axisStep = Math.max(Double.valueOf(Math.ceil(maxValue / (float) minInterval)).intValue(), 1) * minInterval;
            if (this.useLargeScale) this.axisStep = Math.max(this.axisStep, 10000);
            float orientFactor = maxValue * 1.5f;
            // Taller screens add tiered headroom. Example: maximum 7300 with a 10000 step under
            // large scale is above 5000 but not above 10000, so the headroom is 7300 + 5000 =
            // 12300.
            if (screenHeight > 854) {
                if (this.useLargeScale) {
                    if (this.axisStep >= 20000) orientFactor = 1.5f * maxValue;
                    else if (this.axisStep > 10000) orientFactor = maxValue + 7000;
                    else if (this.axisStep > 5000) orientFactor = maxValue + 5000;
                    else orientFactor = maxValue + 2000;
                } else {
                    if (this.axisStep >= 30000) orientFactor = 1.4f * maxValue;
                    else if (this.axisStep >= 20000) orientFactor = maxValue + 5000;
                    else if (this.axisStep > 5000) orientFactor = maxValue + 3000;
                    else orientFactor = maxValue + 1500;
                }
            } else {
                if (this.useLargeScale) {
                    // At 480 pixels or less, the step is 10000 up to a maximum of 10000, otherwise
                    // floor(max/10000) × 20000. The headroom is 2.8 times the maximum.
                    if (screenHeight <= 480) {
                        if (maxValue <= 10000)
                            this.axisStep = 10000;
                        else
                            this.axisStep = Double.valueOf(Math.floor(maxValue / 10000.0f)).intValue()
                                    * 10000 * 2;
                        orientFactor = maxValue * 2.8f;
                    } else {
                        orientFactor = 2.0f * maxValue;
                    }
                } else {
                    orientFactor = 1.3f * maxValue;
                }
            }
            // axisMax is the largest of the headroom, the step and the goal, truncated to a whole
            // number. Example: 12300, 10000 and 6000 give 12300.
            this.axisMax = ((Float) Math.max(Math.max(orientFactor, this.axisStep), this.goalValue)).longValue();
        }

        // Density
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.density = metrics.density;

        // Paint/Padding
        Typeface typeface = TypefaceCache.getInstance().getRobotoMedium();
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        float fontSize = 11.0f + 1.0f;
        paint.setTextSize(DisplayUtils.scaleText(fontSize, context));
        this.leftPadding = 0;
        int rightPadding = 10;
        this.screenWidth = metrics.widthPixels;
        // Slot width is the screen width minus 10 density units, split over the 7 days and
        // truncated. Example: 1080 pixels at density 3 gives (1080 − 30)/7 = 150.
        this.barSlotWidth = (int) ((metrics.widthPixels - this.leftPadding - (rightPadding * this.density)) / (float) this.dayCount);
    }

    /**
     * Builds the current week with no records, so every day is empty but labels, axis and sizes
     * are still set.
     */
    public static WeekChartData createForCurrentWeek(Context context) {
        int firstDayOfWeek = DateUtils.getFirstDayOfWeek();
        ArrayList<ActivityLog> recs = new ArrayList<>();
        return new WeekChartData(context, recs, System.currentTimeMillis(),firstDayOfWeek);
    }

}
