package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONException;

import evveto.runningapp.runningtracker.provider.WorkOutProvider;

/**
 * The stored workouts, one row of WorkOutProvider's workout_records per workout: workout_level holds
 * the record's year (the plan level), workout_week and workout_day its week and day of week, date its
 * start time and record the JSON of its summary. A row is found by its start time.
 */
public final class WorkoutRepository {
    private static ArrayList<WorkoutRecord> cachedWorkouts;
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
        if (context.getContentResolver().update(WorkOutProvider.CONTENT_URI, values, "date = ?", args) <= 0) {
            context.getContentResolver().insert(WorkOutProvider.CONTENT_URI, values);
        }
        cachedWorkouts = null;
    }

    /** A workout that ended without time or distance is stored with an empty record. */
    public static void saveEmptyWorkout(Context context, int year, int week, int dayOfWeek, long startTime) {
        save(context, year, week, dayOfWeek, startTime, "{}");
    }

    /** The workout that started at startTime, or null. */
    public static WorkoutRecord findWorkout(Context context, long startTime) {
        ArrayList<WorkoutRecord> found = query(context, "date = ?", new String[]{String.valueOf(startTime)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The workouts of one level, oldest first. The list is kept until a save, so a caller asking
     * again without reload gets the same list.
     */
    public static ArrayList<WorkoutRecord> getWorkouts(Context context, int level, boolean reload) {
        if (reload || cachedWorkouts == null || cachedLevel != level) {
            cachedWorkouts = query(context, "workout_level = ?", new String[]{String.valueOf(level)});
            cachedLevel = level;
        }
        return cachedWorkouts;
    }

    private static ArrayList<WorkoutRecord> query(Context context, String selection, String[] args) {
        ArrayList<WorkoutRecord> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(WorkOutProvider.CONTENT_URI,
                new String[]{"workout_level", "workout_week", "workout_day", "date", "record"},
                selection, args, "date ASC");
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                WorkoutRecord record = WorkoutRecord.create(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                record.startTime = cursor.getLong(3);
                String json = cursor.getString(4);
                try {
                    if (json != null) {
                        record.parseSummary(json, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                record.saved = true;
                result.add(record);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
