/*
 * Compares the running API level with the app's lowest supported level.
 */
package com.obvavex.base.util

import android.os.Build

object VersionChecker {
    /**
     * Android 5.0 (API 21) is the least the app runs on: the web pages need the WebView file
     * chooser, cookie callbacks and mixed content settings of API 21, and AndroidX needs it too.
     */
    const val MIN_SDK = Build.VERSION_CODES.LOLLIPOP

    /**
     * API 19 gives true; API 21 and above give false.
     */
    fun isVersionTooLow() = Build.VERSION.SDK_INT < MIN_SDK
}
