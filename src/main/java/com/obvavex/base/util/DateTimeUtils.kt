/*
 * Date helpers working in the device's default time zone and locale.
 */
package com.obvavex.base.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeUtils {
    /**
     * Millis of 00:00:00.000 on the given date, in the default time zone.
     */
    fun dayBeginMillis(date: Date): Long = Calendar.getInstance().apply {
        // Works on a calendar set to the date, so the same Date can give different millis in
        // different zones.
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    fun getCurrentDateTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
}
