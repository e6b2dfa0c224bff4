/*
 * Builds the data for a seven-day step chart: the week containing a given day, its x-axis labels,
 * per-day values and a y-axis top. The constructor does all the work. It moves back to the week's
 * first day and labels each day either by weekday name, for the current week, or by date. It then
 * copies the steps dated inside the week into dataMap and derives maxValueY and maxY from the
 * largest value, the screen height and the target. It also records the screen width, density and
 * bar width, which the getters then read.
 */
package evveto.runningapp.runningtracker.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import evveto.runningapp.runningtracker.R;
import evveto.runningapp.runningtracker.model.StepInfo;

import unnamed.ContextUtils;
import unnamed.DateUtils;
import unnamed.DimensUtils;
import unnamed.FontManager;
import unnamed.Logger;

public class ChartData implements Serializable {
	// data
	private long start;
	private long maxDataDate;
	private long todayDate = 0;
	private long maxValueY;
	private int xCount;
	private int xStart;
	private int type = 1;
	// 0: the week containing today, 1: a week of the current year, 2: a week of another year
	private int weekYearDiff = -1;
	private int totalCount;
	private long maxY;
	private int itemWidth;
	private int titleWidth;
	private int dmWidth;
	private int dataType = 0;
	private float target;
	/**
	 * Keys are day positions 1 to 7 from the week's first day. Each value map holds "date",
	 * "value" and "goalIndex".
	 */
	private LinkedHashMap<Integer, HashMap<String, Object>> dataMap;
	private float density;
	private boolean fullMode = true;
	private int format = 0;

	public ChartData(Context context, ArrayList<StepInfo> stepList, long startDay, int weekStartOverride) {
		target = ContextUtils.getTargetWeight(context);
		maxDataDate = ContextUtils.getMaxDataDateMillis(context);
		todayDate = DateUtils.todayMillis();
		Calendar c = Calendar.getInstance();
		c.get(Calendar.HOUR_OF_DAY);
		c.setTimeInMillis(startDay);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.getTimeInMillis();
		dataMap = new LinkedHashMap<Integer, HashMap<String, Object>>();
		ContextUtils.ensureInit(context);
		// A negative override falls back to the first day of the week stored for the user.
		int weekStart = weekStartOverride;
		if (weekStart < 0) {
			weekStart = ContextUtils.getFirstDayOfWeek(context);
		}
		Calendar currentCal = DateUtils.toUtcCalendar(DateUtils.normalize(c));
		int dow = currentCal.get(Calendar.DAY_OF_WEEK);
		// Gives how many days lie between the week's first day and startDay. Example: weekStart 1
		// and a Wednesday (DAY_OF_WEEK 4) give 4 - 2 = 2, so c moves back two days. A Sunday (1)
		// gives -1, which wraps to 6.
		int offset = dow - (weekStart + 1);
		if (offset < 0) {
			offset += 7;
		}
		c.add(Calendar.DAY_OF_YEAR, -offset);
		start = c.getTimeInMillis();
		totalCount = 7;
		Calendar fenXi = (Calendar) c.clone();
		// left and right are the day starts of the first and seventh day, and both bounds are
		// inclusive.
		long left = DateUtils.dayStartMillis(fenXi.getTimeInMillis());
		fenXi.add(Calendar.DAY_OF_YEAR, 6);
		long right = DateUtils.dayStartMillis(fenXi.getTimeInMillis());
		xCount = 1;
		xStart = 0;
		this.xStrings = new ArrayList<String>();
		long currentTime = System.currentTimeMillis();
		// weekYearDiff becomes 0 only when the current time falls in [start, start + 7 days).
		if (currentTime > start) {
			Calendar todayCal = (Calendar) c.clone();
			todayCal.add(Calendar.DATE, 7);
			if (currentTime < todayCal.getTimeInMillis()) {
				weekYearDiff = 0;
			}
		}
		DateFormat sdfShortYear = new SimpleDateFormat("M/d", Locale.getDefault());
		DateFormat sdfFullYear = new SimpleDateFormat("yy/M/d", Locale.getDefault());
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		for (int h = 0; h < 7; ++h) {
			// Outside the current week, the year is checked for each day. A week that crosses into
			// the current year therefore mixes "yy/M/d" labels with "M/d" labels.
			if (weekYearDiff != 0) {
				if (c.get(Calendar.YEAR) == nowYear) {
					weekYearDiff = 1;
				} else {
					weekYearDiff = 2;
				}
			}
			if (weekYearDiff != 0) {
				switch (weekYearDiff) {
				case 1:
					xStrings.add(h, sdfShortYear.format(c.getTime()));
					break;
				default:
					xStrings.add(h, sdfFullYear.format(c.getTime()));
					break;
				}
			} else {
				String[] weekDays;
				try {
					weekDays = context.getResources().getStringArray(R.array.week_day);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					Logger.getInstance().log(context, "catch Resources.NotFoundException");
					weekDays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
				}
				long sd = c.getTimeInMillis();
				long todaySd;
				Calendar todayCal = Calendar.getInstance();
				todayCal.set(todayCal.get(Calendar.YEAR),
						todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				todayCal.set(Calendar.MILLISECOND, 0);
				todaySd = todayCal.getTimeInMillis();
				// The "today" label is used only when the day's time equals the local midnight of
				// today exactly.
				if (todaySd == sd) {
					xStrings.add(h, context.getString(R.string.word_today));
				} else {
					// Wraps the index into 0..6. Example: weekStart 1 and h 6 give 7, which wraps
					// to 0.
					int weekDayIndex = h + weekStart;
					if (weekDayIndex >= 7) {
						weekDayIndex -= 7;
					} else if (weekDayIndex < 0) {
						weekDayIndex += 7;
					}
					xStrings.add(h, weekDays[weekDayIndex]);
				}
			}
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Expects stepList newest first. The loop stops at the first entry before left, so older
		// entries after it are never read, and entries after right are skipped.
		for (int i = 0; i < stepList.size(); ++i) {
			StepInfo model = stepList.get(i);
			long date = model.mDate;
			if (date < left) {
				break;
			} else if (date <= right) {
				int diff = DateUtils.dayDiff(left, date);
				HashMap<String, Object> dayMap = new HashMap<String, Object>();
				dayMap.put("date", model.mDate);
				// Steps are rounded half-up to a whole number and stored as a Float. Two entries
				// for the same day leave the later one in the map.
				dayMap.put("value", BigDecimal.valueOf(model.getSteps()).
						setScale(0, RoundingMode.HALF_UP).floatValue());
				dayMap.put("goalIndex", model.goalIndex);
				dataMap.put(diff + 1, dayMap);
			}
		}
		float max = 0;
		Iterator<Integer> iterator = dataMap.keySet().iterator();
		while (iterator.hasNext()) {
			int key = iterator.next();
			HashMap<String, Object> dayMap = dataMap.get(key);
			float value = 0;
			if ((dayMap != null) && (dayMap.get("value") != null)) {
				value = (Float) dayMap.get("value");
			}
			max = Math.max(max, value);
		}
		// With no data, or only zero values, the axis top is fixed at 10000 in full mode and 5000
		// otherwise.
		if (max == 0) {
			maxValueY = 5000L;
			maxY = 5000L;
			if (fullMode) {
				maxValueY = 10000L;
				maxY = 10000L;
			}
		} else {
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int screenHeight = displayMetrics.heightPixels;
			// Rounds max up to a multiple of 5000. Example: 12345 gives ceil(2.469) = 3, which
			// becomes 15000. Full mode then raises this to at least 10000.
			maxValueY = Double.valueOf(Math.ceil(max / 5000)).intValue();
			if (maxValueY < 1) {
				maxValueY = 1;
			}
			maxValueY *= 5000L;
			int step;
			if (fullMode) {
				maxValueY = Math.max(10000L, maxValueY);
			}
			float current;
			// Taller screens add headroom above the highest bar. Example in full mode: max 12345
			// and maxValueY 15000 use step 7000, so current = 19345.
			if (screenHeight > 854) {
				step = 5000;
				if (fullMode) {
					if (maxValueY >= 20000) {
						current = 1.5f * max;
					} else {
						if (maxValueY > 10000) {
							step = 7000;
						} else if (maxValueY <= 5000) {
							step = 2000;
						}
						current = max + step;
					}
				} else {
					if (maxValueY >= 30000) {
						current = 1.4f * max;
					} else {
						if (maxValueY < 20000) {
							current = max + ((maxValueY > 5000) ? 3000 : 1500);
						} else {
							current = max + step;
						}
					}
				}
			} else {
				if (fullMode) {
					// On screens 480 px or shorter, the axis top is recomputed. Example: max 25000
					// gives floor(2.5) = 2, which becomes 40000, and current = 2.8 × 25000 =
					// 70000.
					if (screenHeight <= 480) {
						if (max <= 10000) {
							maxValueY = 10000;
						} else if (max > 10000) {
							maxValueY = Double.valueOf(Math.floor(max / 10000)).intValue();
							maxValueY *= 20000;
						}
						current = 2.8f * max;
					} else {
						current = 2.0f * max;
					}
				} else {
					current = 1.3f * max;
				}
			}
			// maxY is the largest of the headroom value, the rounded axis top and the target,
			// truncated to a long.
			maxY = Float.valueOf(Math.max(Math.max(current, maxValueY), target)).longValue();
		}
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		density = displayMetrics.density;
		Typeface typeface = FontManager.getInstance().getTypeface();
		Paint textPaint = new Paint();
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(DimensUtils.spToPx(context, 12));

		titleWidth = 0;

		dmWidth = displayMetrics.widthPixels;
		// Shares the screen width, less 10 dp, among the seven bars. Example: 1080 px at density 3
		// gives (1080 - 30) / 7 = 150.
		itemWidth = (int) ((dmWidth - 10 * density) / totalCount);
	}

	/**
	 * Holds one label for each day, at index h of the loop above.
	 */
	private ArrayList<String> xStrings;

	public final LinkedHashMap getDataMap() {
		return dataMap;
	}

	public final float getDensity() {
		return density;
	}

	public final int getScreenWidth() {
		return dmWidth;
	}

	public final int getItemWidth() {
		return itemWidth;
	}

	public final long getMaxDataDate() {
		return maxDataDate;
	}

	public final float getTarget() {
		return target;
	}

	public final int getTotalCount() {
		return totalCount;
	}

	public final int getWeekYearDiff() {
		return weekYearDiff;
	}

	public final int getXCount() {
		return xCount;
	}

	public final int getXStart() {
		return xStart;
	}

	public final ArrayList getXStrings() {
		return xStrings;
	}

	public final boolean isFullMode() {
		return fullMode;
	}
}
