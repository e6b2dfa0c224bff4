package com.moloco.sdk.internal.error.crash.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Internal database that holds crash reports.
 */
@Database(entities = [CrashReportEntity::class], version = 1, exportSchema = false)
internal abstract class CrashReportDb : RoomDatabase() {
    abstract fun crashReportDao(): CrashReportDao

    companion object {
        // @Volatile: Writes to this field are immediately visible to other threads
        @Volatile
        private var instance: CrashReportDb? = null

        // Returns CrashReportDb.instance if it's not null, otherwise create a new instance of the CrashReportDb.
        // CrashReportDb.instance is null only when this is called for the first time on the app's lifetime.
        internal fun getInstance(context: Context): CrashReportDb =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context,
                    CrashReportDb::class.java,
                    "moloco_crash_report_db",
                ).build().also { instance = it }
            }
    }
}
