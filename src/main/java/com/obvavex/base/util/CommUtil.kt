/*
 * Main-thread helpers shared across the process: a global tap throttle, toasts whose duration
 * depends on text length, runnables posted to the app's main handler, coroutine work split between
 * an IO worker and the calling scope, and entry points that open a one-item action sheet for
 * saving a picture. The only state is lastClickTime, so one throttle covers every caller.
 */
package com.obvavex.base.util

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import com.obvavex.base.app.AppCache
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.Cancellable
import com.obvavex.base.model.HostConfig
import dialog.ActionSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CommUtil {

    /**
     * Milliseconds of the last accepted action; starting at 0 lets the first call pass.
     */
    private var lastClickTime = 0L

    /**
     * 频繁操作时弹出提示
     */
    fun allowAction(interval: Int = 1000): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example with interval 1000: accepted at 5000, then a call at 5600 gives 600, not above
        // 1000, so it is refused; refused calls leave lastClickTime alone, so repeated taps do not
        // extend the wait.
        val allow = currentTime - lastClickTime > interval
        if (!allow) {
            showToast("操作频繁，请等一会～～")
        } else {
            lastClickTime = System.currentTimeMillis()
        }
        return allow
    }

    fun logDebug(tag: String, message: String?) {
        if (!HostConfig.isDebug() && message != null) {
            Log.d(tag, message)
        }
    }

    fun logDebugDefault(message: String?) {
        logDebug("###########", message)
    }

    fun removeCallbacks(runnable: Runnable?) {
        if (runnable != null) {
            AppCache.mainHandler.removeCallbacks(runnable)
        }
    }

    fun postDelayed(delayMillis: Long, runnable: Runnable) {
        // Zero goes straight to post; any other value, negative included, goes through
        // postDelayed.
        if (delayMillis == 0L) {
            AppCache.mainHandler.post(runnable)
        } else {
            AppCache.mainHandler.postDelayed(runnable, delayMillis)
        }
    }

    fun <T> runOnWorkThread(work: Cancellable<T>, activity: BaseActivity? = null): Cancellable<T> {
        // Work runs in the activity's scope when one is given, otherwise in the app-wide scope;
        // work is returned at once, before doInBackground starts.
        val scope = activity?.scope ?: AppCache.appScope
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                work.doInBackground()
            }
            // doInBackground() executes on Dispatchers.IO. onSuccess runs after it, back in the
            // launching scope's context.
            work.onSuccess(result)
            if (activity != null) {
                activity.bindScope(this)
            } else {
                AppCache.bindScope(this)
            }
        }
        return work
    }


    fun saveBitmapToAlbum(context: Context, bitmap: Bitmap?) {
        // Any other context, a page that is no longer interactive, or a null bitmap makes this a
        // silent no-op.
        if (context is BaseActivity && context.isInteractive() && bitmap != null) {
            ActionSheetDialog(context).addItem("保存到相册").show(SaveBitmapAction(context, bitmap))
        }
    }

    fun saveImageToAlbum(context: Context, url: String?) {
        // Unlike the bitmap variant, a null url is not filtered here and is passed on to
        // SaveImageUrlAction.
        if (context is BaseActivity && context.isInteractive()) {
            ActionSheetDialog(context).addItem("保存到相册").show(SaveImageUrlAction(context, url))
        }
    }

    fun showToast(message: String?) {
        if (!message.isNullOrBlank()) {
            // Length counts chars, so the 11-char throttle text gets LONG and the 6-char save
            // result texts get SHORT.
            if (message.length > 7) {
                CustomToast.makeText(
                    AndroidUtils.application, message, Toast.LENGTH_LONG
                ).show()
            } else {
                CustomToast.makeText(
                    AndroidUtils.application, message, Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    fun hideLoading() {
        AndroidUtils.resetCurrentActivity()
    }

}
