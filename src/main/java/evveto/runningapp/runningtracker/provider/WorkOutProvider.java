/*
 * Serves the "workout_records" table of walk_plan.db through a content provider. onCreate opens
 * one writable database handle, and every other method shares it. Only the collection URI (match
 * code 3) is handled. The registered "workout_records/#" form (code 4) gets the same treatment as
 * an unknown URI: bulkInsert returns 0, insert throws SQLException, getType returns an empty
 * string, and delete, query and update throw IllegalArgumentException.
 */
package evveto.runningapp.runningtracker.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import unnamed.WorkoutDbHelper;

public class WorkOutProvider extends ContentProvider {
    public static final Uri CONTENT_URI;
    /**
     * NO_MATCH (-1) is the root code and is returned for URIs that match neither pattern.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Set once in onCreate and never closed here; methods called after a failed onCreate find it
     * null.
     */
    private SQLiteDatabase database;

    static {
        CONTENT_URI = Uri.parse("content://evveto.runningapp.runningtracker.workout.PROVIDER/" + "workout_records");
        URI_MATCHER.addURI("evveto.runningapp.runningtracker.workout.PROVIDER", "workout_records", 3);
        URI_MATCHER.addURI("evveto.runningapp.runningtracker.workout.PROVIDER", "workout_records/#", 4);
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        // One transaction covers the whole array. An insert returning -1 is just not counted, so 4
        // values with one failure return 3 and commit three rows. An exception makes
        // endTransaction roll everything back.
        if (URI_MATCHER.match(uri) == 3) {
            int records = 0;
            database.beginTransaction();
            try {
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    if (database.insert("workout_records", null, values[i]) >= 0){
                        records++;
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return records;
        } else {
            return 0;
        }
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectArgs) {
        if (URI_MATCHER.match(uri) == 3) {
            return database.delete("workout_records", selection, selectArgs);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI ".concat(String.valueOf(uri)));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Only the collection URI gets a type string; every other URI, including the "#" form,
        // gets an empty string.
        return URI_MATCHER.match(uri) == 3 ? "vnd.android.cursor.item.workout.records" : "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID = -1;
        // Because rowID starts at -1, an unmatched URI fails the same way as a failed insert. A
        // new row id 12 yields ".../workout_records/12".
        if (URI_MATCHER.match(uri) == 3) {
            rowID = database.insert("workout_records", null, values);
        }
        if (rowID < 0) {
            throw new SQLException("Insertion Failed for URI :".concat(String.valueOf(uri)));
        }
        return ContentUris.withAppendedId(uri, rowID);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // A null context means the provider reports that it failed to start, and no database is
        // opened.
        if (context == null) {
            return false;
        }
        // From API 24 on, walk_plan.db is moved to device-protected storage. If the move fails, it
        // is only logged, and the helper then opens or creates the file there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deContext = context.createDeviceProtectedStorageContext();
            if (!deContext.moveDatabaseFrom(context, "walk_plan.db")) {
                Log.w("WorkOutProvider", "Failed to migrate shared preferences.");
            }
            context = deContext;
        }
        database = new WorkoutDbHelper(context, "walk_plan.db").getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (URI_MATCHER.match(uri) == 3) {
            // The caller's selection, arguments and sort order reach SQLite unchanged, with no
            // grouping or having clause.
            return database.query("workout_records", projection, selection, selectionArgs,
                    null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI ".concat(String.valueOf(uri)));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) == 3) {
            // Returns the number of rows updated by SQLite, which is 0 when the selection matches
            // nothing.
            return database.update("workout_records",
                    values, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI ".concat(String.valueOf(uri)));
        }
    }
}
