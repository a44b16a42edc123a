/*
 * Builds toasts whose whole content is toast_simple inflated as a TextView and filled with the
 * text.
 */
package com.obvavex.base.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.obvavex.base.R

/**
 * A toast whose view is the app's toast_simple layout.
 */
class CustomToast(context: Context) : Toast(context) {
    companion object {
        fun makeText(context: Context, text: CharSequence, duration: Int): CustomToast {
            // The layout's root must be a TextView or the cast throws; with no parent, the root's
            // layout parameters are not applied.
            val view = LayoutInflater.from(context).inflate(R.layout.toast_simple, null) as TextView
            view.text = text
            return CustomToast(context).apply {
                setView(view)
                setDuration(duration)
            }
        }
    }
}
