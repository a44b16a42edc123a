/*
 * Room database with BaseUser as its only table at schema version 1, opened once, lazily.
 */
package com.obvavex.base.model

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.obvavex.base.app.AppCache
import com.obvavex.base.model.entity.BaseUser

@Database(entities = [BaseUser::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    /**
     * Empties every table, as on logout.
     */
    fun clearAll() = clearAllTables()

    companion object {
        // Built on first access from AppCache.application, so the application must exist; queries
        // may then run on the main thread.
        val instance: AppDatabase by lazy {
            Room.databaseBuilder(AppCache.application, AppDatabase::class.java, "obvavex.db")
                .allowMainThreadQueries()
                .build()
        }
    }
}
