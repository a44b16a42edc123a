/*
 * Robolectric tests of behaviour shared by the app's pages and of the floating history button:
 * permission requests, dialog and toast helpers, cleanup on finish, back handling, pause tracking,
 * and the button's drag, edge snap, timed slide and tap. Pages are real activities driven through
 * their lifecycle, and touches are fed straight into onTouchEvent.
 */
package com.obvavex.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.obvavex.base.activity.PhotoPreviewActivity
import com.obvavex.base.activity.SplashActivity
import com.obvavex.base.app.AppCache
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.RequestCodes
import com.obvavex.main.WatchHistoryFloatView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Creates, starts and resumes the page, returning the controller so tests can drive later
     * lifecycle steps.
     */
    private fun page() = Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup()

    @Test
    fun permissionsAskOnlyForWhatIsMissing() {
        val activity = page().get()
        val results = mutableListOf<Boolean>()
        val callback = ResultCallback<Boolean> { results += it }

        // With the prompt flag false and no grant, nothing is requested and the callback gets
        // false.
        activity.requestCameraPermission(false, callback)
        assertNull(shadowOf(activity).lastRequestedPermission)
        activity.checkStoragePermissions(callback = callback)
        // Missing storage permission also shows a toast pointing the user to the settings.
        assertEquals("没有文件存储权限，请在设置中开启", latestToastText())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.requestAudioAndCameraPermissions(true, callback)
        val asked = shadowOf(activity).lastRequestedPermission
        // Camera is already granted, so only audio is requested.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Three answers to the same request each reach the callback: granted gives true, denied
        // false, and an empty result array false.
        activity.onRequestPermissionsResult(RequestCodes.PERMISSION_REQUEST, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(RequestCodes.PERMISSION_REQUEST, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(RequestCodes.PERMISSION_REQUEST, asked.requestedPermissions, intArrayOf())
        activity.requestCameraPermission(false, callback)
        // Trace: the first camera check gives false, storage false, the three answers true, false
        // and false, and the final camera check true now that camera is granted.
        assertEquals(listOf(false, false, true, false, false, true), results)
    }

    @Test
    fun dialogsAnswerTheirCallbacks() {
        val activity = page().get()
        val answers = mutableListOf<Any?>()
        activity.showConfirmDialog("删除?") { answers += it }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEnsure).performClick()
        activity.showConfirmDialog("删除?") { answers += it }
        // Confirm reports true and cancel reports false through the same callback.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()
        activity.showMessageDialog("已完成") { answers += "ok" }
        val message = ShadowDialog.getLatestDialog()
        // The message dialog is the single-button form, with cancel hidden and ensure labelled
        // with the default confirm text.
        assertEquals(View.GONE, message.findViewById<View>(R.id.btnCancel).visibility)
        assertEquals("确定", message.findViewById<TextView>(R.id.btnEnsure).text)
        message.findViewById<View>(R.id.btnEnsure).performClick()
        assertEquals(listOf<Any?>(true, false, "ok"), answers)

        activity.showLoadingDialog()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        activity.dismissLoadingDialog()
        assertFalse(loading.isShowing)

        activity.showToast("短消息")
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        activity.showToast("这是一条超过二十个字的很长很长很长的提示消息内容")
        // A 3-character message gets the short duration and a 24-character one the long duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        assertEquals("这是一条超过二十个字的很长很长很长的提示消息内容", latestToastText())
    }

    @Test
    fun finishCleansUpOnceAndDropsDelegates() {
        val controller = page()
        val activity = controller.get()
        // Creating a page registers it in the page cache and builds its helper.
        assertTrue(AppCache.getPages().contains(activity))
        assertNotNull(activity.getActivityHelper())
        val events = mutableListOf<Int>()
        activity.registerDelegate(PermissionConstants.USER_UPDATED) { code, _ -> events += code }
        // Posted while the page is alive, so the delegate records it once.
        PermissionConstants.getInstance().post(PermissionConstants.USER_UPDATED)
        activity.showLoadingDialog()

        activity.finish()
        assertFalse(AppCache.getPages().contains(activity))
        // finish dismisses the loading dialog, and after that showLoadingDialog no longer shows
        // it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        activity.showLoadingDialog()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        PermissionConstants.getInstance().post(PermissionConstants.USER_UPDATED)
        // The second post, made after finish, is not delivered, so finish unregisters the
        // delegate.
        assertEquals(listOf(PermissionConstants.USER_UPDATED), events)
        assertNull(activity.getActivityHelper())
        // After finish the helper is gone and the page reports itself as not interactive.
        assertFalse(activity.isInteractive())
    }

    @Test
    fun backHandledByACallbackKeepsThePageElseFinishesIt() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val callback = object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        }
        activity.onBackPressedDispatcher.addCallback(callback)
        // An enabled back callback consumes the press, so the page stays registered and
        // interactive.
        activity.onBackPressed()
        assertTrue(AppCache.getPages().contains(activity))
        assertTrue(activity.isInteractive())
        callback.remove()
        activity.onBackPressed()
        // With no callback left, back finishes the page.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageStateFollowsThePage() {
        val controller = page()
        val helper = controller.get().getActivityHelper()!!
        controller.pause()
        // The helper's paused flag follows onPause and onResume.
        assertTrue(helper.isPaused)
        controller.resume()
        assertFalse(helper.isPaused)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Calling onTouchEvent directly skips parent dispatch, so no parent can intercept the
        // gesture.
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun floatView(): Pair<FrameLayout, WatchHistoryFloatView> {
        val activity = page().get()
        val parent = FrameLayout(activity)
        val view = WatchHistoryFloatView(activity, null)
        // A fixed 100 by 100 button inside a parent that fills the content area; idling the main
        // looper lets layout give the parent its size before tests read it.
        parent.addView(view, FrameLayout.LayoutParams(100, 100))
        view.visibility = View.VISIBLE
        activity.setContentView(parent)
        idleMain()
        return parent to view
    }

    @Test
    fun floatingButtonDragsSnapsAndSlidesAway() {
        val (parent, view) = floatView()
        touch(view, MotionEvent.ACTION_DOWN, 100f, 300f)
        touch(view, MotionEvent.ACTION_MOVE, 300f, 250f)
        // Dragging from (100,300) to (300,250) moves the button by the same (+200,-50), and the
        // drag is not clamped, so y reaches -50.
        assertEquals(200f, view.x)
        assertEquals(-50f, view.y)
        touch(view, MotionEvent.ACTION_UP, 300f, 250f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // On release the button snaps to the right edge, at the parent width minus its 100 px, and
        // y is clamped to the status bar height plus 12 dp.
        assertEquals((parent.width - 100).toFloat(), view.x, 0.5f)
        assertEquals((AndroidUtils.getStatusBarHeight() + AndroidUtils.dp2px(12f)).toFloat(), view.y, 0.5f)

        touch(view, MotionEvent.ACTION_DOWN, 300f, 100f)
        touch(view, MotionEvent.ACTION_MOVE, 10f, 5000f)
        touch(view, MotionEvent.ACTION_UP, 10f, 5000f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // A drag far down and to the left snaps to x 0 and clamps y to the parent height minus 100
        // px and a 15 dp margin.
        assertEquals(0f, view.x, 0.5f)
        assertEquals((parent.height - 100 - AndroidUtils.dp2px(15f)).toFloat(), view.y, 0.5f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        // After a further 3000 ms the idle button slides 50 dp past the left edge through
        // translationX.
        assertEquals(-AndroidUtils.dp2px(50f).toFloat(), view.translationX, 0.5f)
    }

    @Test
    fun floatingButtonTapOpensLoginButDragDoesNot() {
        val (_, view) = floatView()
        val logins = mutableListOf<Int>()
        PermissionConstants.getInstance().register(PermissionConstants.OPEN_LOGIN) { code, _ -> logins += code }
        touch(view, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(view, MotionEvent.ACTION_MOVE, 80f, 50f)
        touch(view, MotionEvent.ACTION_UP, 80f, 50f)
        // A 30 px move counts as a drag, so the release opens nothing.
        assertTrue(logins.isEmpty())
        touch(view, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(view, MotionEvent.ACTION_UP, 55f, 52f)
        // A release 5 px across and 2 px down from the press, with no move event between, counts
        // as a tap and posts OPEN_LOGIN once.
        assertEquals(1, logins.size)
        // a new touch cancels the pending slide
        touch(view, MotionEvent.ACTION_DOWN, 50f, 50f)
        // 3500 ms is longer than the wait after which the drag test saw the slide, so zero
        // translation shows the slide was cancelled, not merely not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals(0f, view.translationX, 0.5f)
    }
}
