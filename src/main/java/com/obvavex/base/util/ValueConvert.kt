/*
 * Lenient conversions of arbitrary values to Int or Long with a fallback, plus a helper that
 * detaches a view.
 */
package com.obvavex.base.util

import android.view.View
import android.view.ViewGroup

fun Any?.toIntOr(defaultValue: Int): Int {
    if (this == null) return defaultValue

    return try {
        // Floating values truncate toward zero (3.9 gives 3); anything else goes through toString,
        // so "42" gives 42 while "4.2" throws and falls back to defaultValue.
        when (this) {
            is Int -> this
            is Long -> this.toInt()
            is Float -> this.toInt()
            is Double -> this.toInt()
            else -> this.toString().toInt()
        }
    } catch (e: Exception) {
        defaultValue
    }
}

fun Any?.toLong(): Long {
    // -1 is the fallback for null or unparsable input.
    return this.toLongOr(-1)
}

fun Any?.toLongOr(defaultValue: Long): Long {
    if (this == null) return defaultValue

    return try {
        when (this) {
            is Long -> this
            is Int -> this.toLong()
            is Float -> this.toLong()
            is Double -> this.toLong()
            else -> java.lang.Long.parseLong(this.toString())
        }
    } catch (e: Exception) {
        defaultValue
    }
}


fun View.removeFromParent() {
    val parent = parent as? ViewGroup
    if (parent != null) {
        parent.removeView(this)
    }
}
