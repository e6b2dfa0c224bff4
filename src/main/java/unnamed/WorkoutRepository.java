/*
 * Stores workout records through the WorkOutProvider content URI and joins them with the plan
 * asset. save and clearLevel write and drop the one-level list cache, and getWorkouts fills it.
 * loadByLevel always reloads the cache and marks each plan day that has a matching stored record
 * with a summary as saved. All reads go through query, which turns cursor rows into WorkoutRecord
 * objects, newest first.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import com.zj.lib.guidetips.ExercisesUtils;

import org.json.JSONArray;
import org.json.JSONException;

import evveto.runningapp.runningtracker.provider.WorkOutProvider;

/**
 * The stored workouts, one row of WorkOutProvider's workout_records per workout: workout_level holds
 * the record's year (the plan level), workout_week and workout_day its week and day of week, date its
 * start time and record the JSON of its summary. A row is found by its start time. The plan itself
 * (the days of each level) is the asset plan.json.
 */
public final class WorkoutRepository {
    /**
     * Holds the result for one level only; null means the next getWorkouts must query.
     */
    private static ArrayList<WorkoutRecord> cachedWorkouts;
    /**
     * Stays -1 until the first query. Together with cachedWorkouts it tells which level the list
     * belongs to.
     */
    private static int cachedLevel = -1;

    /** Writes the record of the workout that started at startTime, replacing an earlier one. */
    public static void save(Context context, int year, int week, int dayOfWeek, long startTime, String json) {
        ContentValues values = new ContentValues();
        values.put("workout_level", year);
        values.put("workout_week", week);
        values.put("workout_day", dayOfWeek);
        values.put("date", startTime);
        values.put("record", json);
        String[] args = new String[]{String.valueOf(startTime)};
        // Updates first and inserts only when no row matched, so one start time keeps one row:
        // saving twice for the same startTime rewrites the first row instead of adding a second.
        if (context.getContentResolver().update(WorkOutProvider.CONTENT_URI, values, "date = ?", args) <= 0) {
            context.getContentResolver().insert(WorkOutProvider.CONTENT_URI, values);
        }
        // Any write can change a level's list, so the cache is dropped whichever level was
        // written.
        cachedWorkouts = null;
    }

    /** A workout that ended without time or distance is stored with an empty record. */
    public static void saveEmptyWorkout(Context context, int year, int week, int dayOfWeek, long startTime) {
        save(context, year, week, dayOfWeek, startTime, "{}");
    }

    /** The workout that started at startTime, or null. */
    public static WorkoutRecord findWorkout(Context context, long startTime) {
        // Unlike getWorkouts, this also finds empty "{}" records.
        ArrayList<WorkoutRecord> found = query(context, "date = ?", new String[]{String.valueOf(startTime)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The workouts of one level, newest first. The list is kept until a save, so a caller asking
     * again without reload gets the same list.
     */
    public static ArrayList<WorkoutRecord> getWorkouts(Context context, int level, boolean reload) {
        // The same ArrayList object goes to every caller until the cache is dropped, so a change
        // one caller makes is seen by the next.
        if (reload || cachedWorkouts == null || cachedLevel != level) {
            // Empty records ("{}", runs that ended at once) have no summary to list.
            cachedWorkouts = query(context, "workout_level = ? AND record != ?", new String[]{String.valueOf(level), "{}"});
            cachedLevel = level;
        }
        return cachedWorkouts;
    }

    /**
     * The plan of one level, in order: plan.json holds one list per level (1 to 3) of weeks, each a
     * list of days, each day an "items" list of type, tip and seconds (WorkoutRecord.fromJson).
     * A day is saved once a finished workout of its week and day is stored for the level.
     */
    public static ArrayList<WorkoutRecord> loadByLevel(Context context, int level) {
        ArrayList<WorkoutRecord> plan = new ArrayList<>();
        // reload forces a fresh query, so the saved marks match what is stored now.
        ArrayList<WorkoutRecord> stored = getWorkouts(context, level, true);
        try {
            // Levels count from 1, so level 1 reads index 0. A level without an entry, or any
            // malformed part, throws a JSONException that is only logged below. The plan then
            // holds just the days added before the failure, and nothing at all for a missing
            // level.
            JSONArray weeks = new JSONArray(ExercisesUtils.getAllJson(context.getAssets(), "plan.json")).getJSONArray(level - 1);
            for (int week = 0; week < weeks.length(); week++) {
                JSONArray days = weeks.getJSONArray(week);
                for (int day = 0; day < days.length(); day++) {
                    // Week and day are passed 1-based; the comparison below relies on them
                    // matching the stored workout_week and workout_day values.
                    WorkoutRecord record = WorkoutRecord.fromJson(days.getJSONObject(day), level, week + 1, day + 1);
                    // A day for which fromJson returns null is left out of the plan, so list
                    // positions need not equal day numbers.
                    if (record == null) {
                        continue;
                    }
                    // An empty stored record ("{}", a run that ended at once) has no summary.
                    for (WorkoutRecord done : stored) {
                        if (done.week == record.week && done.dayOfWeek == record.dayOfWeek && done.summary != null) {
                            record.saved = true;
                        }
                    }
                    plan.add(record);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return plan;
    }

    /** Deletes every stored workout of the level (the progress reset). */
    public static void clearLevel(Context context, int level) {
        context.getContentResolver().delete(WorkOutProvider.CONTENT_URI, "workout_level = ?", new String[]{String.valueOf(level)});
        cachedWorkouts = null;
    }

    /**
     * The projection order fixes the column indices read below: 0 level, 1 week, 2 day, 3 date, 4
     * record. Rows come with the newest start time first.
     */
    private static ArrayList<WorkoutRecord> query(Context context, String selection, String[] args) {
        ArrayList<WorkoutRecord> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(WorkOutProvider.CONTENT_URI,
                new String[]{"workout_level", "workout_week", "workout_day", "date", "record"},
                selection, args, "date DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                WorkoutRecord record = WorkoutRecord.create(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                record.startTime = cursor.getLong(3);
                String json = cursor.getString(4);
                // A record whose JSON fails to parse is still added to the list; the error is only
                // logged.
                try {
                    if (json != null) {
                        record.parseSummary(json, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every row read from storage counts as saved, empty records included.
                record.saved = true;
                result.add(record);
            }
        } finally {
            // Closed in finally, so an exception while reading rows does not leave the cursor
            // open.
            cursor.close();
        }
        return result;
    }
}
