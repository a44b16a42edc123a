/*
 * Robolectric tests pin down the base module's shared helpers: the app-wide action throttle and
 * the toast-length rule, delayed main-thread work and background tasks, context unwrapping, bitmap
 * loading and the clipboard, numeric and JSON conversions, analytics, network and player setup,
 * the foreground tracker, the player view and a bottom-sheet dialog base. Each test builds only
 * what it needs, mostly activities created through Robolectric. Time is driven either by real
 * sleeps or by idling the shadow main looper, so the timing assertions depend on which clock a
 * helper uses. The throttle is global state, so the test that uses it resets it first.
 */
package com.obvavex.base

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.error.ThrowableHelper
import app.error.ThrowableSource
import bitmap.decode.ReflectiveFactory
import color.util.ColorUtils
import com.obvavex.base.activity.PhotoPreviewActivity
import com.obvavex.base.components.ForegroundTracker
import com.obvavex.base.components.GlobalAnimOverlay
import com.obvavex.base.components.SoundManager
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.dialog.BaseDialogFragment
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.Cancellable
import com.obvavex.base.model.RetrofitManager
import com.obvavex.base.model.collection.UmengEvent
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.ListParameterizedType
import com.obvavex.base.util.fromJsonType
import com.obvavex.base.util.gDefault
import com.obvavex.base.util.toIntOr
import com.obvavex.base.util.toJson
import com.obvavex.base.util.toLong
import context.config.ConfigurationContext
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    /**
     * A getter, not a cached value, so each test reads the application Robolectric created for
     * that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun allowActionIsOneAppWideThrottle() {
        // The throttle is shared by the whole app, so it is reset first; the first call must then
        // pass and an immediate second call must be refused with the throttle toast.
        resetThrottle()
        assertTrue(CommUtil.allowAction())
        assertFalse(CommUtil.allowAction())
        assertEquals("操作频繁，请等一会～～", latestToastText())
        // At 600 ms a call is still refused, and by about 1100 ms one passes again, so the quiet
        // period ends between those two marks.
        Thread.sleep(600)
        assertFalse(CommUtil.allowAction())
        Thread.sleep(500)
        assertTrue(CommUtil.allowAction())

        // Toast length follows text length: seven characters give LENGTH_SHORT and eight give
        // LENGTH_LONG, so the cut-off lies between them.
        CommUtil.showToast("1234567")
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        CommUtil.showToast("12345678")
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }

    @Test
    fun postedWorkRunsOnMainAndWorkThreadAnswersThere() {
        var ran = 0
        val task = Runnable { ran++ }
        CommUtil.postDelayed(100, task)
        // The removed Runnable must never run, so only the lambda's +10 lands and ran ends at 10,
        // not 11.
        CommUtil.removeCallbacks(task)
        CommUtil.postDelayed(100) { ran += 10 }
        // The shadow main looper runs delayed work only when idled forward, so this advances it
        // exactly to the 100 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(10, ran)

        val threads = mutableListOf<String>()
        var answer: String? = null
        // doInBackground must run on a thread other than main, and onSuccess must receive its
        // result back on the main looper's thread.
        CommUtil.runOnWorkThread(object : Cancellable<String> {
            override fun doInBackground(): String { threads += Thread.currentThread().name; return "done" }
            override fun onSuccess(data: String) { threads += Thread.currentThread().name; answer = data }
        })
        // The result arrives asynchronously, so the test waits for onSuccess before asserting.
        waitFor { answer != null }
        assertEquals("done", answer)
        assertNotEquals(threads[0], threads[1])
        assertEquals(Looper.getMainLooper().thread.name, threads[1])
    }

    @Test
    fun androidUtilsFindsActivitiesLoadsBitmapsAndCopies() {
        val activity = Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup().get()
        var wrapped: android.content.Context = activity
        // Nine wrappers make a chain of ten contexts that findActivity still resolves, while a
        // tenth wrapper gives null. The walk therefore stops after ten contexts.
        repeat(9) { wrapped = ContextWrapper(wrapped) }
        assertSame(activity, AndroidUtils.findActivity(wrapped))
        assertNull(AndroidUtils.findActivity(ContextWrapper(wrapped)))
        // An Application is not an Activity, so the lookup yields null rather than throwing.
        assertNull(AndroidUtils.findActivity(app))
        assertTrue(AndroidUtils.isActivityAlive(wrapped))
        assertTrue(AndroidUtils.isActivityUsable(activity))
        // After finish the activity is no longer usable, even though the same instance passed the
        // check just before.
        activity.finish()
        assertFalse(AndroidUtils.isActivityUsable(activity))

        val density = app.resources.displayMetrics.density
        // dp2px rounds by adding 0.5 and truncating: at density 2.0, 10 dp gives 20.5, which
        // becomes 20.
        assertEquals((10 * density + 0.5f).toInt(), AndroidUtils.dp2px(10f))
        // loadBitmap takes a resource id or a file path and returns null for a missing path
        // instead of throwing.
        assertNotNull(AndroidUtils.loadBitmap(R.mipmap.ic_add_album))
        val file = File(app.filesDir, "b.png").apply { writeBytes(pngBytes(6, 4)) }
        assertEquals(6, AndroidUtils.loadBitmap(file.path)!!.width)
        assertNull(AndroidUtils.loadBitmap("missing/asset.png"))
        AndroidUtils.copyToClipboard("copied")
        assertEquals("copied", (app.getSystemService(android.content.ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun valueColorAndJsonRules() {
        assertEquals(255, ColorUtils.brightness(0xFFFFFFFF.toInt()))
        assertEquals(0, ColorUtils.brightness(0xFF000000.toInt()))
        // A fully transparent white still counts as light, so a zero alpha does not make a color
        // dark.
        assertTrue(ColorUtils.isLight(0x00FFFFFF))
        assertFalse(ColorUtils.isLight(0xFF161A35.toInt()))

        // A decimal string is not an integer, so the fallback 7 is returned. A Long wider than Int
        // keeps its low 32 bits, so 2^32 + 1 becomes 1. A Double is truncated, so 2.9 becomes 2.
        assertEquals(7, "1.5".toIntOr(7))
        assertEquals(1, 4294967297L.toIntOr(0))
        assertEquals(2, 2.9.toIntOr(0))
        // toLong returns -1 both for null and for text that does not parse.
        assertEquals(-1L, null.toLong())
        assertEquals(12L, "12".toLong())
        assertEquals(-1L, "x".toLong())

        // A null value serializes to an empty string, and blank JSON parses to null rather than
        // failing.
        assertEquals("", null.toJson())
        assertNull(fromJsonType<List<String>>(" ", ListParameterizedType(String::class.java)))
        // A null map value inside a list element still parses, so the list keeps its single entry.
        val list: List<Map<String, String>> = fromJsonType("""[{"a":null}]""", ListParameterizedType(Map::class.java))!!
        assertEquals(1, list.size)
        data class Named(val name: String?)
        // gDefault maps a null String field to an empty string when reading and when writing.
        assertEquals("", gDefault.fromJson("""{"name":null}""", Named::class.java).name)
        assertEquals("""{"name":""}""", Named(null).toJson())
    }

    /**
     * The two constructors let the factory choose between the no-arg path and the Bitmap.Config
     * path.
     */
    class Sized(val config: Bitmap.Config?) { constructor() : this(null) }

    @Test
    fun factoriesHelpersAndContexts() {
        // Without a config the factory uses the no-arg constructor; with one, the config reaches
        // the matching constructor.
        assertNull(ReflectiveFactory(Sized::class.java).create().config)
        assertEquals(Bitmap.Config.RGB_565, ReflectiveFactory(Sized::class.java, Bitmap.Config.RGB_565).create().config)
        val cause = IllegalStateException("x")
        // unwrapThrowable returns the source's throwable itself, not a wrapper.
        assertSame(cause, ThrowableHelper.unwrapThrowable(object : ThrowableSource() {
            override fun getThrowable() = cause
        }))
        // Wrapping the application returns the same instance.
        assertSame(app, ConfigurationContext.wrap(app))
    }

    @Test
    fun analyticsNetworkAndPlayers() {
        // The log is cleared so that only the two events below can add MobclickAgent entries.
        ShadowLog.clear()
        UmengEvent.MsgGujiBBH5.click(mapOf("k" to "v"))
        UmengEvent.MsgGujiBBH5.calculate(mapOf("k" to "v"), 3)
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty())

        // Touching defaultService is expected to install an RxJava error handler too.
        assertNotNull(RetrofitManager.defaultService)
        assertNotNull(RxJavaPlugins.getErrorHandler())
        // getDefaultRetrofit is private, so it is reached by reflection; renaming it breaks this
        // test only at run time.
        val retrofit = RetrofitManager::class.java.getDeclaredMethod("getDefaultRetrofit").apply { isAccessible = true }
            .invoke(RetrofitManager) as Retrofit
        val client = retrofit.callFactory() as OkHttpClient
        assertTrue(client.interceptors.any { it is HttpLoggingInterceptor })
        // The client's dispatcher allows 500 concurrent requests in total and 100 per host.
        assertEquals(500, client.dispatcher.maxRequests)
        assertEquals(100, client.dispatcher.maxRequestsPerHost)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        VideoViewManager.instance().add(VideoView(activity), "feed")
        // stopPlayback must also clear the player registered under the feed key.
        SoundManager.stopPlayback()
        assertNull(VideoViewManager.instance().get("feed"))
        SoundManager.release()
    }

    @Test
    fun trackerOverlayAndPlayerView() {
        val tracker = ForegroundTracker()
        val events = mutableListOf<String>()
        // listeners is private and read by reflection, so a rename or type change fails here at
        // run time.
        val field = ForegroundTracker::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (field.get(tracker) as MutableList<ForegroundTracker.Listener>).add(object : ForegroundTracker.Listener() {
            override fun onForeground() { events += "fg" }
            override fun onBackground() { events += "bg" }
        })
        // The activities are never set up, so the tracker sees only the callbacks the test calls
        // itself.
        val a = Robolectric.buildActivity(Activity::class.java).get()
        val b = Robolectric.buildActivity(Activity::class.java).get()
        // Two starts raise a single foreground event and two stops a single background event.
        // Events fire only when the started count moves between zero and one; stopping a while b
        // runs fires nothing.
        tracker.onActivityStarted(a); tracker.onActivityStarted(b); tracker.onActivityStopped(a); tracker.onActivityStopped(b)
        assertEquals(listOf("fg", "bg"), events)

        val page = Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup().get()
        GlobalAnimOverlay.startGlobalAnim()
        // On this page, starting the global animation adds no view with the overlay's root id to
        // the decor view.
        assertNull(page.window.decorView.findViewById<View>(R.id.globalAnimRootView))

        val holder = FrameLayout(page)
        page.setContentView(holder)
        val player = BasePlayerView(page)
        holder.addView(player)
        // The first stop removes the player from its parent. After it is added again, a second
        // stop leaves it attached.
        player.stop()
        assertNull(player.parent)
        holder.addView(player)
        player.stop()
        assertSame(holder, player.parent)
        val detached = BasePlayerView(page)
        FrameLayout(page).addView(detached)
        // A fresh player is removed on stop even from a layout that belongs to no window.
        detached.stop()
        assertNull(detached.parent)
    }

    /**
     * The base dialog calls createContentView for its view and then initView on that same view,
     * which is why the text ends with the appended mark.
     */
    class TextDialog : BaseDialogFragment() {
        override fun createContentView() = TextView(requireContext()).apply { text = "内容" }
        override fun initView(view: View) { (view as TextView).append("!") }
        override fun getGravity() = Gravity.BOTTOM
    }

    @Test
    fun dialogFragmentBuildsViewAndWindow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = TextDialog()
        dialog.show(activity.supportFragmentManager, "t")
        // Fragment transactions commit asynchronously, so the main thread is run before the view
        // is read.
        idleMain()
        assertEquals("内容!", (dialog.view as TextView).text.toString())
        val attributes = dialog.dialog!!.window!!.attributes
        // The window spans the full width and sits at the gravity the subclass returns.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attributes.width)
        assertEquals(Gravity.BOTTOM, attributes.gravity)
    }
}
