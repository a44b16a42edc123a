/*
 * Application-wide helpers on a singleton: current-activity lookup, activity liveness checks, unit
 * conversion, resource and bitmap loading, clipboard and toasts. Screen size and density are read
 * from the application's display metrics once, when the object is first touched, so
 * AppCache.application must already be set by then. The current activity is taken from AppCache's
 * activity stack on each call.
 */
package com.obvavex.base.library

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.obvavex.base.R
import com.obvavex.base.app.AppCache
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.util.CustomToast
import com.obvavex.base.util.ImageUrlHelper
import imageloader.PageState

@Suppress("unused")
object AndroidUtils {
    /**
     * Read at each use, so it is always the running application.
     */
    @JvmStatic
    val application: Application get() = AppCache.application

    @JvmStatic
    fun getCurrentActivity(): BaseActivity? {
        return AppCache.activityStack.currentActivity
    }

    private val displayMetrics = application.resources.displayMetrics
    private var statusBarHeight = 0
    private var tag: String = ""

    /**
     * Fixed at first access, so a later rotation or configuration change is not reflected here.
     */
    val screenWidth: Int = displayMetrics.widthPixels
    private val screenHeight: Int = displayMetrics.heightPixels
    private val density: Float = displayMetrics.density

    @JvmStatic
    fun getCurrentPageState(): PageState? {
        return getCurrentActivity()?.getActivityHelper()
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var current = context
        // Unwraps at most 10 ContextWrapper layers. A longer chain, or a context that is neither
        // an Activity nor a wrapper, yields null.
        for (attempt in 1..10) {
            if (current is Activity) return current
            if (current !is ContextWrapper) return null
            current = current.baseContext
        }
        return null
    }

    fun getStatusBarHeight(): Int {
        // Zero doubles as "not yet read", so the dimension is looked up on the first call and
        // cached afterwards.
        if (statusBarHeight == 0) {
            val resourceId = application.resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight = application.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    fun copyToClipboard(text: String, label: String? = null) {
        try {
            val clipboard = application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(label, text)
            // Any failure is swallowed, such as a missing clipboard service, and the copy then
            // does nothing.
            clipboard.setPrimaryClip(clip)
        } catch (_: Exception) {
        }
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28px.
     */
    fun dp2px(dp: Float) = (dp * displayMetrics.density + 0.5f).toInt()

    fun getBitmap(resId: Int): Bitmap {
        return BitmapFactory.decodeResource(application.resources, resId)
    }

    fun loadBitmap(any: Any): Bitmap? {
        try {
            // An Int is treated as a resource id. A string that ImageUrlHelper calls a local file
            // is treated as a file path. Anything else is treated as an asset path. Any exception
            // returns null.
            return when {
                any is Int -> BitmapFactory.decodeResource(application.resources, any)
                ImageUrlHelper.isLocalFile(any.toString()) -> BitmapFactory.decodeFile(any.toString())
                else -> application.assets.open(any.toString()).use { BitmapFactory.decodeStream(it) }
            }
        } catch (_: Exception) {
        }
        return null
    }

    fun getColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(application, colorRes)
    }

    fun getDrawable(resId: Int): Drawable {
        // A missing drawable falls back to the default avatar, so callers never receive null.
        return ContextCompat.getDrawable(application, resId) ?: ContextCompat.getDrawable(application, R.mipmap.ic_default_avatar)!!
    }

    fun getString(stringRes: Int): String {
        return application.getString(stringRes)
    }

    fun showToast(text: String, gravity: Int = Gravity.CENTER) {
        // Inflating with the current activity keeps its theme. The application is used when no
        // activity is on the stack.
        val context: ContextWrapper = getCurrentActivity() ?: application
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.toast_simple, null) as TextView
        view.text = text
        val toast = CustomToast(context)
        toast.setGravity(gravity, 0, 0)
        // Text longer than 20 characters is shown long: 21 characters gives LONG, exactly 20 gives
        // SHORT.
        toast.setDuration(if (text.length > 20) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast.setView(view)
        toast.show()
    }

    fun showToastIfNotBlank(text: String?) {
        text?.takeIf { it.isNotBlank() }?.let { showToast(it) }
    }

    fun sp2px(sp: Float) = (sp * displayMetrics.scaledDensity + 0.5f).toInt()

    fun resetCurrentActivity() {
        getCurrentActivity()?.dismissLoadingDialog()
    }

    /**
     * 判断 Activity 是否已存活且未销毁（弹 Dialog、操作 UI 前应先校验）。
     */
    @JvmStatic
    fun isActivityAlive(context: Context?): Boolean {
        val activity = findActivity(context) ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * 若为 BaseActivity 则以其可交互状态为准，否则同 [isActivityAlive]。
     */
    @JvmStatic
    fun isActivityUsable(context: Context?): Boolean {
        val activity = findActivity(context) ?: return false
        // For a BaseActivity, its own isInteractive result decides, even when the finishing and
        // destroyed checks would pass.
        return if (activity is BaseActivity) {
            activity.isInteractive()
        } else {
            !activity.isFinishing && !activity.isDestroyed
        }
    }
}
