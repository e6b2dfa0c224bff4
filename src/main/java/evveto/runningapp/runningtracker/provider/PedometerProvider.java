/*
 * Exposes one SQLite table, "pedometer", through a content provider whose authority ends in
 * ".PROVIDER". onCreate opens a single writable database and keeps it in a field that every other
 * method uses directly. Only the collection URI (match code 1) is served. The registered
 * "pedometer/#" form (code 2) is treated like an unknown URI: bulkInsert returns 0, insert throws
 * SQLException, getType returns an empty string, and delete, query and update throw
 * IllegalArgumentException.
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

import unnamed.PedometerDbHelper;

public class PedometerProvider extends ContentProvider {
    public static final Uri CONTENT_URI;
    /**
     * UriMatcher.NO_MATCH is -1, so it is the root value and the result for any URI that matches
     * neither pattern.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    /**
     * Opened once in onCreate and never closed here, so it is used only after a successful
     * onCreate.
     */
    private SQLiteDatabase database;

    static {
        CONTENT_URI = Uri.parse("content://evveto.runningapp.runningtracker.PROVIDER/" + "pedometer");
        URI_MATCHER.addURI("evveto.runningapp.runningtracker.PROVIDER", "pedometer", 1);
        URI_MATCHER.addURI("evveto.runningapp.runningtracker.PROVIDER", "pedometer/#", 2);
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        // All rows go in one transaction. Rows whose insert returns -1 are skipped without
        // aborting, so for 3 values with one failing row the call returns 2 and commits the other
        // two. If an exception is thrown, endTransaction runs without the success flag and nothing
        // is committed.
        if (URI_MATCHER.match(uri) == 1) {
            int records = 0;
            database.beginTransaction();
            try {
                int length = values.length;
                for (int i = 0; i < length; i++) {
                    if (database.insert("pedometer", null, values[i]) >= 0){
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
        if (URI_MATCHER.match(uri) == 1) {
            return database.delete("pedometer", selection, selectArgs);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI ".concat(String.valueOf(uri)));
        }
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == 1) {
            return "pedometer";
        }
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowID = -1;
        // rowID starts at -1, so both an unmatched URI and a failed insert reach the exception. On
        // success the new id is appended, for example row 7 on CONTENT_URI gives
        // ".../pedometer/7".
        if (URI_MATCHER.match(uri) == 1) {
            rowID = database.insert("pedometer", null, values);
        }
        if (rowID < 0) {
            throw new SQLException("Insertion Failed for URI :".concat(String.valueOf(uri)));
        }
        return ContentUris.withAppendedId(uri, rowID);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Returning false reports that the provider could not start, and database stays null.
        if (context == null) {
            return false;
        }
        // On API 24 and later, any existing pedometer.db is moved into device-protected storage. A
        // failed move is only logged, and the database is then opened or created in
        // device-protected storage anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deContext = context.createDeviceProtectedStorageContext();
            if (!deContext.moveDatabaseFrom(context, "pedometer.db")) {
                Log.w("PedometerProvider", "Failed to migrate shared preferences.");
            }
            context = deContext;
        }
        PedometerDbHelper helper = new PedometerDbHelper(context, "pedometer.db");
        // The helper creates or opens the file, and the handle is shared by every call for the
        // provider's lifetime.
        database = helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (URI_MATCHER.match(uri) == 1) {
            // Selection, arguments and sort order are passed straight to SQLite, with no grouping
            // or having clause.
            return database.query("pedometer", projection, selection, selectionArgs,
                    null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI ".concat(String.valueOf(uri)));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) == 1) {
            return database.update("pedometer",
                    values, selection, selectionArgs);
        } else {
            throw new IllegalArgumentException("This is an Unknown URI ".concat(String.valueOf(uri)));
        }
    }
}
