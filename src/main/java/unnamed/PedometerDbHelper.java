/*
 * Opens a SQLite database with the given name at schema version 1. The first time the database is
 * created, it builds one pedometer table with an autoincrement id, an integer date and four text
 * columns. Upgrades change nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class for the pedometer sqlite database
 */
public final class PedometerDbHelper extends SQLiteOpenHelper {

    private final String sqlCreateTable;

    public PedometerDbHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
        this.sqlCreateTable = "CREATE TABLE pedometer (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "date INTEGER," +
                "info TEXT," +
                "temp1 TEXT," +
                "temp2 TEXT," +
                "temp3 TEXT)";
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(this.sqlCreateTable);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
