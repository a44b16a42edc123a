/*
 * Draggable floating view that starts hidden and follows the finger using raw screen coordinates.
 * On release it bounces to the left or right edge of its parent and keeps its Y clear of the
 * status bar and bottom. Three seconds later it slides partly off screen. A release without a real
 * drag opens the login page when HostConfig.checkInterval returns true.
 */
package com.obvavex.main

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.FrameLayout
import binding.WatchHistoryBinding
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.UserManager
import com.obvavex.base.util.CommUtil
import kotlin.math.abs

class WatchHistoryFloatView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private val binding: WatchHistoryBinding

    /**
     * Stay -1 until the first ACTION_UP, which sets the snapped position that slideToEdge later
     * reads.
     */
    private var targetX = -1f
    private var targetY = -1f

    private var touchDownX = 0f
    private var touchDownY = 0f
    private var viewStartX = 0f
    private var viewStartY = 0f

    private var lastRawX = 0f
    private var lastRawY = 0f

    private var hasMoved = false

    init {
        binding = WatchHistoryBinding.inflate(LayoutInflater.from(context), this)
        visibility = GONE
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private var hideRunnable: Runnable? = null

    /**
     * ACTION_DOWN removes the pending runnable, so touching again within three seconds cancels the
     * slide.
     */
    private fun scheduleAutoHide() {
        hideRunnable = Runnable {
            slideToEdge()
        }
        CommUtil.postDelayed(3000L, hideRunnable!!)
    }

    /**
     * The side is taken from the last snapped targetX, which is 0 on the left or parent width
     * minus view width on the right, compared with 200 px.
     */
    private fun slideToEdge() {
        // 根据位置决定滑向左侧或右侧
        if (targetX > 200) {
            // 在右侧，滑向右侧边外 50dp
            animate()
                .translationX((AndroidUtils.screenWidth - width + AndroidUtils.dp2px(50f)).toFloat())
                .start()
        } else {
            // 在左侧，滑向左侧边外 50dp
            animate()
                .translationX(-AndroidUtils.dp2px(50f).toFloat())
                .start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Records the finger's raw screen position and the view's current x and y, so each
            // move can be applied as an offset from this start.
            MotionEvent.ACTION_DOWN -> {
                CommUtil.removeCallbacks(hideRunnable)
                touchDownX = event.rawX
                touchDownY = event.rawY
                viewStartX = x
                viewStartY = y
            }

            MotionEvent.ACTION_MOVE -> {
                lastRawX = event.rawX
                lastRawY = event.rawY

                // Raw coordinates are used because the view itself moves under the finger; for
                // example, a start x of 40 and a finger moving from 300 to 360 give x 100.
                x = viewStartX + lastRawX - touchDownX
                y = viewStartY + lastRawY - touchDownY

            }

            MotionEvent.ACTION_UP -> {
                scheduleAutoHide()
                // Requires a parent View, because the cast throws if the view is detached.
                val parentView = parent as View

                val edgeMargin = AndroidUtils.dp2px(12f)
                val bottomMargin = AndroidUtils.dp2px(15f)

                // 计算是否靠左或右边，自由移动（不锁定一边）
                val isLeft = x < (parentView.width / 2 - width / 2)

                // 设定目标边界 X 坐标
                targetX = if (isLeft) {
                    0f
                } else {
                    // For example, with a parent 1080 wide and a view 200 wide, the midpoint test
                    // is x < 440, so a view at x 500 snaps to 880.
                    parentView.width.toFloat() - width
                }

                // Y 坐标限制不压状态栏或底部边缘
                targetY = this.y
                // Above the status bar, the view drops to the status bar height plus 12dp. Below
                // parent height minus view height minus 15dp, it is pulled back up to that limit.
                // Otherwise y is kept.
                if (y < AndroidUtils.getStatusBarHeight()) {
                    targetY = (AndroidUtils.getStatusBarHeight() + edgeMargin).toFloat()
                } else if (y > (parentView.height - height - bottomMargin)) {
                    targetY = (parentView.height - height - bottomMargin).toFloat()
                }

                // 判断是否明显拖动
                hasMoved =
                    abs(event.rawX - touchDownX) > 10 || abs(event.rawY - touchDownY) > 10

                // 使用平滑动画移动到目标位置
                animate()
                    .x(targetX)
                    .y(targetY)
                    .setDuration(250)
                    .setInterpolator(BounceInterpolator())
                    .start()

                // 点击事件
                if (isClickTooFast()) UserManager.openLoginPage()
            }
        }
        // Always consumes the event, so the whole gesture stays with this view. Actions other than
        // DOWN, MOVE and UP, such as CANCEL, do nothing.
        return true
    }

    /**
     * A drag beyond 10 px on either axis rules the release out as a click. Otherwise the result
     * comes from HostConfig.checkInterval with a fixed key and 500.
     */
    private fun isClickTooFast(): Boolean {
        return if (hasMoved) {
            false
        } else {
            HostConfig.checkInterval("NewTaskFloatView_Click", 500)
        }
    }
}
