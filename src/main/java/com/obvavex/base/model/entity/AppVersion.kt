/*
 * The offered version and its download state are stored as JSON under one PublicPrefs key:
 * saveToLocal writes the current fields, getLastVersion reads them back, and needOptionalUpdate
 * compares versionName with the built-in APP_VERSION.
 */
package com.obvavex.base.model.entity

import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toJson

/**
 * The newest app version the server offers, kept in PublicPrefs with its download state.
 */
data class AppVersion(
    var versionName: String = "",
    var downloadUrl: String = "",
    var downloadId: Long = -1,
    var versionEnable: Boolean = true
) : IEntity {

    /**
     * Due when enabled and newer than the running version, compared part by part as numbers.
     */
    fun needOptionalUpdate(): Boolean {
        if (!versionEnable) return false
        // A .beta suffix is dropped and a non-numeric part counts as 0, so 1.2.beta compares as
        // 1.2.
        val offered = versionName.removeSuffix(".beta").split(".").map { it.toIntOrNull() ?: 0 }
        val running = APP_VERSION.split(".").map { it.toInt() }
        for (i in 0 until maxOf(offered.size, running.size)) {
            // Missing parts count as 0, so 1.2 equals 1.2.0; offered 1.2.0 against 1.1.4 first
            // differs at 2 - 1 = 1, giving true.
            val diff = offered.getOrElse(i) { 0 } - running.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }

    fun saveToLocal() = PublicPrefs.putString(KEY, this.toJson())

    /**
     * Drops the download state and disables the offer until it is enabled again.
     */
    fun clear() {
        downloadId = -1
        versionEnable = false
        saveToLocal()
    }

    companion object {
        const val APP_VERSION = "1.1.4"
        private const val KEY = "public_appVersion"

        /**
         * Blank stored text returns null without parsing.
         */
        fun getLastVersion(): AppVersion? =
            PublicPrefs.getString(KEY).takeIf { it.isNotBlank() }?.let { gDefault.fromJson(it, AppVersion::class.java) }
    }
}
