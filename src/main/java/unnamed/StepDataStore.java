/*
 * Holds the day-by-day ActivityLog history in a static list kept newest first, loads it from the
 * pedometer provider on a background thread, keeps today's entry in step with the live counters,
 * and recomputes goal streak scores and past totals. init scans the whole table, merges in today's
 * live figures, runs recalculate over everything, publishes the list and signals a Handler with
 * message 1000. updateToday writes today's figures into a copy of the list and rescores only from
 * the latest past day onward. Both share the static initialized flag, which is true while a load
 * runs; during that time updateToday does nothing.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

import evveto.runningapp.runningtracker.provider.PedometerProvider;

/**
 * Step statistic data
 */
public final class StepDataStore {
    private static StepDataStore instance;
    /**
     * Kept newest first; init and updateToday replace the whole list by assignment instead of
     * editing it in place.
     */
    private static ArrayList<ActivityLog> records;
    /**
     * True only while init's loading thread runs; updateToday checks it before doing any work.
     */
    private static boolean initialized;

    public static StepDataStore getInstance() {
        if (instance == null) {
            instance = new StepDataStore();
            initialized = false;
        }
        return instance;
    }

    // Walks the records from oldest to newest, scoring consecutive days that reach the goal
    public static void recalculate(Context context, ArrayList<ActivityLog> records,
                                   long today, boolean countAll) {
        int totalSteps = 0;
        double totalCalories = 0.0D;
        double totalDistance = 0.0D;
        int totalTime = 0;
        int streak = 0;

        ActivityLog yesterdayLog = null;

        int goal = StepUtils.getGoal(context);
        int index = records.size() - 1;

        int i;

        // Partial mode finds the newest record strictly before today, seeds the streak from the
        // whole part of its score, and rescores only the newer records above it. If no record is
        // older than today, the whole list is scored from a zero streak.
        if (!countAll) {
            for (i = 0; i < records.size(); i++) {
                if (records.get(i).dayKey < today) {
                    index = i - 1;
                    yesterdayLog = records.get(i);
                    streak = (int) yesterdayLog.score;
                    break;
                }
            }
        }

        while (index >= 0) {
            ActivityLog log = records.get(index);
            // Totals skip today and are summed only in full mode, so they hold the past days'
            // figures.
            if (log.dayKey != today && countAll) {
                totalSteps += log.totalSteps;
                totalCalories += log.totalCalories;
                totalDistance += log.totalDistance;
                totalTime += log.totalSeconds;
            }

            // A gap other than exactly one day since the previously scored, older record breaks
            // the streak.
            if (yesterdayLog != null && DateUtils.daysBetween(yesterdayLog.dayKey, log.dayKey) != 1) {
                yesterdayLog = null;
                streak = 0;
            }
            // A goal-reaching day scores its streak length and marks the day before, if that day
            // scored, with +0.5 to show the streak continued; three goal days in a row end with
            // scores 1.5, 2.5 and 3.
            if (log.totalSteps >= goal) {
                streak++;
                log.score = streak;
                if (yesterdayLog != null && yesterdayLog.score != 0.0F) {
                    yesterdayLog.score = (int) yesterdayLog.score + 0.5F;
                }
            } else {
                streak = 0;
            }
            yesterdayLog = log;
            index--;
        }
        // Full mode writes the past totals into StepUtils and lets StepUtils update the stored
        // best record; the preference edits are applied only when it reports a change.
        if (countAll) {
            StepUtils.pastSteps = totalSteps;
            StepUtils.pastDistance = totalDistance;
            StepUtils.pastCalories = totalCalories;
            StepUtils.pastSeconds = totalTime;

            SharedPreferences sp = StepUtils.getPrefs(context);
            SharedPreferences.Editor editor = sp.edit();
            // The first-use day key is cast to int; a yyyyMMdd value fits in an int.
            i = (int) StepUtils.getOrInitFirstDate(context);

            if (StepUtils.updateMaxRecord(records, i, sp, editor)) {
                editor.apply();
            }
        }
    }

    public static ArrayList<ActivityLog> getRecords() {
        // Created lazily; callers receive the shared list itself.
        if (records == null) {
            records = new ArrayList<>();
        }
        return records;
    }

    public final boolean updateToday(Context context, int steps, int time, double avgSpeed,
                                     double nowSpeed, boolean updateServer) {
        Log.d("TEST", "try update when init is " + initialized);
        // Skipped while init's loader runs, so a live update that arrives then is dropped and
        // false is returned.
        if (!initialized) {
            long today = DateUtils.today();
            CalorieCalculator.getInstance(context);
            float calories = CalorieCalculator.toDistance(steps);
            // Works on a copy and swaps it in at the end, so the published list changes in a
            // single assignment.
            final ArrayList<ActivityLog> list = records == null ? new ArrayList<ActivityLog>() : new ArrayList<>(records);

            // Today is usually the head of the newest-first list, so index 0 is taken directly.
            // Otherwise a binary search with a descending comparator (another minus item) finds
            // it, or returns -(insertion point) - 1 when it is absent. Day-key differences fit in
            // an int.
            int index = list.size() == 0 || list.get(0).dayKey != today ? Collections.binarySearch(list, new ActivityLog(-1, today, null), new Comparator() {
                @Override
                public final int compare(Object obj, Object another) {
                    ActivityLog item = (ActivityLog) obj;
                    return (int) (((ActivityLog) another).dayKey - item.dayKey);
                }
            }) : 0;

            ActivityLog activityLog = null;
            // With updateServer set, the stored record for today replaces the in-memory one, or
            // fills the gap when the list has none.
            if (updateServer) {
                activityLog = LogStore.getRecord(context, DateUtils.today());
            }
            if (index < 0) {
                if (activityLog == null) {
                    activityLog = new ActivityLog(System.currentTimeMillis());
                }
                // Recovers the insertion point from the negative search result, so -3 means
                // position 2.
                list.add(-index - 1, activityLog);
            } else if (activityLog != null) {
                list.set(index, activityLog);
            } else {
                activityLog = list.get(index);
            }
            activityLog.totalSteps = steps;
            activityLog.totalSeconds = time;
            activityLog.totalDistance = nowSpeed;
            activityLog.averageSpeed = avgSpeed;
            activityLog.totalCalories = calories;
            // Only today and newer entries are rescored; older scores stay as loaded.
            recalculate(context, list, today, false);
            records = list;
            return true;
        }
        return false;
    }

    public final boolean init(final Context context, final Handler handler) {
        Log.d("TEST", "try init when init is " + initialized);
        if (!initialized) {
            // Set before the thread starts, so a second call returns false while loading.
            initialized = true;

            new Thread() {
                @Override
                public final void run() {
                    Log.d("TEST", "start init");
                    ArrayList<ActivityLog> records = new ArrayList<>();

                    long today = DateUtils.today();

                    StepUtils.refreshStatus(context);

                    Calendar lastMonth = Calendar.getInstance();
                    lastMonth.add(Calendar.MONTH, -1);
                    lastMonth.set(Calendar.DAY_OF_MONTH, 1);
                    // Day key of the first day of the previous month; the loader publishes a
                    // partial list once it passes this point.
                    long backupDate = DateUtils.toDayKey(lastMonth);

                    int curr = StepUtils.steps;
                    int nowTime = StepUtils.seconds;

                    double nowSpeed = StepUtils.calories;
                    double avgSpeed = StepUtils.nowSpeed;

                    CalorieCalculator.getInstance(context);
                    float currCalories = CalorieCalculator.toDistance(curr);

                    Cursor cursor = null;
                    ActivityLog activityLog;
                    boolean hasScrollCached = true;
                    try {
                        ContentResolver cr = context.getContentResolver();
                        cursor = cr.query(PedometerProvider.CONTENT_URI, null, null, null, "date desc");
                        if (cursor != null && cursor.moveToFirst()) {
                            int idIdx = cursor.getColumnIndex("_id");
                            int dateIdx = cursor.getColumnIndex("date");
                            int infoIdx = cursor.getColumnIndex("info");
                            boolean todayFlag = false;
                            while (true) {
                                int id = cursor.getInt(idIdx);
                                long day = cursor.getLong(dateIdx);
                                String info = cursor.getString(infoIdx);

                                JSONArray infos = null;
                                if (info != null && !info.equals("") && !info.equals("null")) {
                                    infos = new JSONArray(info);
                                }

                                activityLog = new ActivityLog(id, day, infos);

                                // The first row at or before today decides how the live figures
                                // are merged. A stored row for today is overwritten with them. If
                                // that row is older, a separate today entry is added ahead of it,
                                // provided any steps were counted.
                                if (day <= today && !todayFlag) {
                                    todayFlag = true;
                                    if (day == today) {
                                        activityLog.totalSteps = curr;
                                        activityLog.totalSeconds = nowTime;
                                        activityLog.totalDistance = nowSpeed;
                                        activityLog.averageSpeed = avgSpeed;
                                        activityLog.totalCalories = currCalories;
                                    } else if (curr > 0) {
                                        // No stored record for today yet: add one from the live counters
                                        ActivityLog todayLog = new ActivityLog(System.currentTimeMillis());
                                        todayLog.totalSteps = curr;
                                        todayLog.totalSeconds = nowTime;
                                        todayLog.totalDistance = nowSpeed;
                                        todayLog.averageSpeed = avgSpeed;
                                        todayLog.totalCalories = currCalories;
                                        records.add(todayLog);
                                    }
                                }
                                // Rows with zero steps are dropped, except today's.
                                if (activityLog.totalSteps != 0 || activityLog.dayKey == today) {
                                    records.add(activityLog);
                                }
                                // Happens once: on reaching the first row older than backupDate, a
                                // copy of everything loaded so far is published and message 1000
                                // is sent before older history is read.
                                if (activityLog.dayKey < backupDate && hasScrollCached) {
                                    StepDataStore.records = new ArrayList<>(records);
                                    hasScrollCached = false;
                                    Log.d("TEST", "init with size " + records.size());
                                    if (handler != null) {
                                        handler.sendEmptyMessage(1000);
                                    }
                                }
                                if (!cursor.moveToNext()) break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) cursor.close();
                    }

                    // When no row was kept, one today entry built from the live counters is added,
                    // so the list is never empty.
                    if (records.size() == 0) {
                        activityLog = new ActivityLog(System.currentTimeMillis());
                        activityLog.totalSteps = curr;
                        activityLog.totalSeconds = nowTime;
                        activityLog.totalDistance = nowSpeed;
                        activityLog.averageSpeed = avgSpeed;
                        activityLog.totalCalories = currCalories;
                        records.add(activityLog);
                    }
                    // Full recalculation rescores all history and refreshes the past totals and
                    // the best record.
                    recalculate(context, records, today, true);
                    Log.d("TEST", "init done with size " + records.size());
                    StepDataStore.records = records;
                    if (handler != null) {
                        handler.sendEmptyMessage(1000);
                    }
                    // Cleared only after the full list is published, so updateToday resumes and
                    // init may run again.
                    initialized = false;
                }
            }.start();
            return true;
        }
        return false;
    }
}
