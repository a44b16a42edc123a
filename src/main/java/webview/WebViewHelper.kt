/*
 * One helper that sets the activity window's soft-input mode.
 */
package webview

import android.app.Activity
import android.view.WindowManager

object WebViewHelper {
    /**
     * Lets the page resize above the soft keyboard, so focused inputs stay in view.
     */
    fun attach(activity: Activity) {
        // Replaces the whole mode, so any earlier state flags are reset.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
