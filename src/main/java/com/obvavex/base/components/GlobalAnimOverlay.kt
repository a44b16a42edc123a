/*
 * Finds or creates a full-screen FrameLayout on the current activity's decor view, identified by
 * both id and tag. startGlobalAnim obtains that layout and detaches it from its parent when it is
 * attached.
 */
package com.obvavex.base.components

import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvavex.base.R
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.util.removeFromParent

/**
 * 全局的动画展现视图
 */
object GlobalAnimOverlay {
    private fun getOrCreateLayout() : FrameLayout? {
        val activity = AndroidUtils.getCurrentActivity() ?: return null
        if(!activity.isAlive) return null
        val screen = activity.window.decorView
        var rootView = screen.findViewById<FrameLayout>(R.id.globalAnimRootView)
        // Both checks must pass; a view with this id but another tag causes a new layout to be
        // added.
        if(rootView == null || rootView.tag != "globalAnimRootView") { //不存在或标记不符时重新创建并挂到DecorView上
            rootView = FrameLayout(activity)
            rootView.id = R.id.globalAnimRootView
            rootView.tag = "globalAnimRootView"
            // -1 is MATCH_PARENT for width and height.
            val params = ViewGroup.LayoutParams(-1, -1)
            (activity.window.decorView as ViewGroup).addView(rootView, params)
        }
        return rootView
    }

    /**
     * 将全局动画视图从父布局中移除
     */
    fun startGlobalAnim() {
        getOrCreateLayout()?.let {
            if(it.isAttachedToWindow) it.removeFromParent()
        }
    }
}
