/*
 * prepare looks up the private mActivityInfo field by reflection and caches it, fixOrientation
 * writes SCREEN_ORIENTATION_UNSPECIFIED into the ActivityInfo that field reaches, and
 * isTranslucentOrFloating reads the two window attributes from the activity's theme.
 */
package com.obvavex.base.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import java.lang.reflect.Field

/**
 * Android 8.0 throws when a translucent or floating activity asks for a fixed orientation; these
 * helpers find such pages and clear the orientation their manifest gives.
 */
object OrientationUtil {
    /**
     * Stays null off API 26 or after a failed lookup, in which case fixOrientation changes
     * nothing.
     */
    private var activityInfoField: Field? = null

    fun isTranslucentOrFloating(activity: Activity): Boolean {
        val attrs = activity.obtainStyledAttributes(
            intArrayOf(android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating)
        )
        // Indexes follow the attribute array: 0 is translucent, 1 is floating; an unset attribute
        // reads false.
        val result = attrs.getBoolean(0, false) || attrs.getBoolean(1, false)
        attrs.recycle()
        return result
    }

    /**
     * Only Android 8.0 needs it: the manifest orientation is set to unspecified.
     */
    fun fixOrientation(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) return false
        return try {
            prepare()
            (activityInfoField?.get(activity) as? ActivityInfo)?.screenOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Looks up the activity's ActivityInfo field once, for fixOrientation.
     */
    fun prepare() {
        // A failed lookup leaves the field null, so the next call tries again.
        if (activityInfoField == null && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            activityInfoField = try {
                Activity::class.java.getDeclaredField("mActivityInfo").apply { isAccessible = true }
            } catch (e: Exception) {
                null
            }
        }
    }
}
