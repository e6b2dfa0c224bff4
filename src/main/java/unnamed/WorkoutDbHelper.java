/*
 * Creates the SQLite workout_records table at schema version 2, with columns for workout level,
 * week, day, a date, record text and temp1 to temp3.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WorkoutDbHelper extends SQLiteOpenHelper {
    private final String createSql = "CREATE TABLE workout_records (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,workout_level INTEGER,workout_week INTEGER,workout_day INTEGER,date INTEGER,record TEXT,temp1 TEXT,temp2 TEXT,temp3 TEXT)";
    private final Context appContext;

    public WorkoutDbHelper(Context context, String patch) {
        super(context, patch, null, 2);
        appContext = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading from version 1 creates the table, so databases opened at version 1 gain it;
        // other upgrades change nothing.
        if (oldVersion == 1) {
            db.execSQL(createSql);
        }
    }
}
