/*
 * Typed reads and writes over one SharedPreferences file: each call looks the file up by the
 * current name through AppCache.application, so switchName takes effect on the next call and the
 * application must be created first.
 */
package com.obvavex.base.library

import android.content.Context
import android.content.SharedPreferences
import com.obvavex.base.app.AppCache

/**
 * SharedPreferences under a file name; switchName moves later reads and writes to another file.
 */
open class SpHelper(private var name: String) {
    private val prefs: SharedPreferences
        get() = AppCache.application.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun switchName(newName: String) {
        name = newName
    }

    /**
     * getString is typed nullable, so the elvis keeps the result non-null.
     */
    fun getString(key: String, defaultValue: String = ""): String = prefs.getString(key, defaultValue) ?: defaultValue

    /**
     * apply writes to disk in the background; a read right after still sees the new value.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getInt(key: String, defaultValue: Int = 0): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
