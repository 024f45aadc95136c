/*
 * Sets up the ORMLite SQLite helper for "notes.db", which holds one table mapped from
 * TimerModel.Timer. Android creates that table on first open.
 */
package hr.mp.smarttimebygabudizator

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

class DatabaseHelper(ctx: Context) : OrmLiteSqliteOpenHelper(ctx, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION) {
    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTableIfNotExists(connectionSource, TimerModel.Timer::class.java)
    }

    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // The `true` argument ignores errors if the table is missing. Dropping it deletes every
        // saved timer row before the table is recreated.
        TableUtils.dropTable<TimerModel.Timer, Any>(connectionSource, TimerModel.Timer::class.java, true)
        onCreate(database, connectionSource)
    }
    companion object {
        private val DATABASE_NAME = "notes.db"
        private val DATABASE_VERSION = 1
    }
}
