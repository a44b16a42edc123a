/*
 * Catches IllegalArgumentException from ViewPager's intercept check.
 */
package com.obvavex.base.view.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that survives the pointer-index errors zoomable pages cause on multi-touch.
 */
class FixedViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        // False leaves the event to the child page instead of the pager taking the gesture.
        false
    }
}
