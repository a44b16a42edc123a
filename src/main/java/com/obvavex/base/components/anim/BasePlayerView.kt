/*
 * A FrameLayout base for player views that stops itself once, on detach from the window or on a
 * stop() call, and by default removes itself from its parent when it stops. Subclasses read and
 * change the stopped and remove-on-stop flags through the protected accessors.
 */
package com.obvavex.base.components.anim

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.StatusCallback
import com.obvavex.base.util.removeFromParent

open class BasePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private var stopped: Boolean = false
    private var removeOnStop: Boolean = true
    val views: MutableMap<Int, View> = mutableMapOf()

    // Not retained: always reads as null.
    protected var params: PlaceholderHolder?
        get() = null
        set(value) {}

    // Not retained: always reads as null.
    protected var statusCallback: StatusCallback?
        get() = null
        set(value) {}

    /**
     * Detaching always runs stop(). After the first stop, this does nothing further.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    protected fun getRemoveOnStop(): Boolean {
        return removeOnStop
    }

    protected fun getStopped(): Boolean {
        return stopped
    }

    protected fun setRemoveOnStop(removeOnStop: Boolean) {
        this.removeOnStop = removeOnStop
    }

    protected fun setStopped(stopped: Boolean) {
        this.stopped = stopped
    }

    /**
     * The stopped flag makes this run once. A second call does nothing until setStopped(false)
     * clears the flag.
     */
    open fun stop() {
        if (!stopped) {
            stopped = true
            if (removeOnStop) {
                removeFromParent()
            }
        }
    }
}
