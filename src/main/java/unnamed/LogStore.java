/*
 * Persists one ActivityLog per day through the pedometer content provider, where each row carries
 * an _id, a date day key and an info column holding a JSON array of entries. Reads rebuild an
 * ActivityLog from those three columns, and writes store the log's toJson text under its day key.
 * Every method catches its own exceptions and reports failure through its return value: -1 from
 * deleteAll, null from the readers and false from saveRecord.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;

import evveto.runningapp.runningtracker.provider.PedometerProvider;

public final class LogStore {

    private static final Uri uri = PedometerProvider.CONTENT_URI;

    public static int deleteAll(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            // The selection matches every row with a non-negative id; the return value is the
            // number of rows deleted.
            return cr.delete(uri, "_id >= 0", null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static ActivityLog getRecord(Context context, long date) {
        Cursor cursor = null;
        ActivityLog activityLog = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(uri, null,
                    "date = " + date, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idIdx = cursor.getColumnIndex("_id");
                int infoIdx = cursor.getColumnIndex("info");

                int id = cursor.getInt(idIdx);
                String infoString = cursor.getString(infoIdx);

                JSONArray infos = null;
                // An empty string or the literal text "null" means no entries, so the log is built
                // with a null array; malformed JSON throws and is caught below.
                if (infoString != null && !infoString.equals("") && !infoString.equals("null")) {
                    infos = new JSONArray(infoString);
                }

                activityLog = new ActivityLog(id, date, infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return activityLog;
    }

    public static boolean saveRecord(Context context, ActivityLog activityLog) {
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues data = new ContentValues();
            data.put("date", activityLog.dayKey);
            String infoString = activityLog.toJson();
            // A log that can't be serialised is never written.
            if (infoString == null) return false;
            data.put("info", infoString);
            String weid = "date=" + activityLog.dayKey;
            // Works as an upsert by day key and updates first. If several rows matched, they are
            // all deleted and one row is inserted; if none matched, a new row is inserted. Exactly
            // one updated row counts as success without an insert.
            int result = cr.update(uri, data, weid, null);
            if (result > 1) {
                cr.delete(uri, weid, null);
            }
            if (result != 1) {
                return cr.insert(uri, data) != null;
            }
            return true;
        } catch (Exception e) {
            SampledEventLogger.logException(context, "addStepInfo", e);
            return false;
        }
    }

    public static ActivityLog[] getRecordsBetween(Context context, long start, long end) {
        Cursor cursor = null;
        ActivityLog[] result = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // Both bounds are inclusive, and rows come back newest first.
            cursor = cr.query(uri, null,
                    "date >= " + start + " and date <= " + end,
                    null, "date desc");
            // When no rows match, the result stays null instead of an empty array.
            if (cursor != null && cursor.moveToFirst()) {
                int index = 0;
                result = new ActivityLog[cursor.getCount()];

                int idIdx = cursor.getColumnIndex("_id");
                int dateIdx = cursor.getColumnIndex("date");
                int infoIdx = cursor.getColumnIndex("info");

                while (true) {
                    int id = cursor.getInt(idIdx);
                    long date = cursor.getLong(dateIdx);
                    String infoString = cursor.getString(infoIdx);

                    JSONArray infos = null;
                    if (infoString != null && !infoString.equals("") && !infoString.equals("null")) {
                        infos = new JSONArray(infoString);
                    }

                    ActivityLog newItem = new ActivityLog(id, date, infos);
                    result[index] = newItem;

                    // index advances only after a successful move, so it never goes past
                    // getCount() - 1.
                    if (!cursor.moveToNext()) break;
                    index++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }
}
