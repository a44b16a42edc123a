/*
 * Tests the user session: switching environment through a dialog, logging out (which clears
 * session state, modules and the user table), refreshing the user from the API host with a
 * throttle, and the interval, launch-flag and once-only rules kept in preferences. App events are
 * captured by registering a listener with PermissionConstants under an event code and collecting
 * the codes it receives. Environment selection is called after a PhotoPreviewActivity has been set
 * up, and its choices are read from the latest dialog.
 */
package com.obvavex.base

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import account.AccountState
import com.obvavex.base.activity.PhotoPreviewActivity
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.AppDatabase
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.model.SessionPrefs
import com.obvavex.base.model.UserManager
import com.obvavex.base.model.collection.ActionModel
import com.obvavex.base.model.entity.UserInfoEntity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The listener appends each event code it receives, so the list's size counts the events.
     */
    private fun events(code: Int): MutableList<Int> = mutableListOf<Int>().also { list ->
        PermissionConstants.getInstance().register(code) { c, _ -> list += c }
    }

    private fun environmentItems(): ViewGroup {
        Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup()
        // Passing null gives no callback; in that case the switch restarts the app, as
        // environmentSwitchWithoutCallbackRestarts shows.
        UserManager.selectEnvironment(null)
        return ShadowDialog.getLatestDialog().findViewById(R.id.llItems)
    }

    @Test
    fun environmentSwitchSetsHostsLogsOutAndCallsBack() {
        val dialogItems = run {
            Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup()
            var called = false
            UserManager.selectEnvironment(ResultCallback { called = true })
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("选择环境", dialog.findViewById<TextView>(R.id.tvTitle).text)
            val items = dialog.findViewById<ViewGroup>(R.id.llItems)
            assertEquals(4, items.childCount)
            // The last item stands for the current environment and is labelled differently from a
            // plain entry such as the second.
            assertEquals("当前环境：正式环境", (items.getChildAt(3) as TextView).text)
            assertEquals("测试环境", (items.getChildAt(1) as TextView).text)
            // A uid is set before picking so that the logout the switch performs shows up as the
            // uid dropping to 0.
            PublicPrefs.setCurrentUid(8)
            items.getChildAt(1).performClick()
            assertTrue(called)
            items
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Item index 1 sets version type 1 and the matching hosts; the web host keeps its trailing
        // slash while the API and config hosts have none.
        assertEquals(1, HostConfig.getVersionType())
        assertEquals("https://test-api.app.example", HostConfig.getApiHost())
        assertEquals("https://test-web.app.example/", HostConfig.getWebHost())
        assertEquals("https://test-config.app.example", PublicPrefs.getString("sp_testConfigHost"))
        assertEquals(0L, PublicPrefs.getCurrentUid())
        // The item list still holds four entries after the dialog has closed.
        assertEquals(4, dialogItems.childCount)
    }

    @Test
    fun environmentSwitchWithoutCallbackRestarts() {
        val items = environmentItems()
        // Item index 2 sets version type 2; with no callback, 100 ms of looper time later the app
        // exits with status 0 and SplashActivity is started.
        items.getChildAt(2).performClick()
        assertEquals(2, HostConfig.getVersionType())
        val status = exitStatusOf { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(0, status)
        assertEquals(com.obvavex.base.activity.SplashActivity::class.java.name,
            shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutClearsSessionModulesAndDatabase() {
        PublicPrefs.setCurrentUid(5)
        SessionPrefs.accessToken = "token-5"
        UserManager.user = UserInfoEntity(5, "Neo")
        AccountState.instance.updateLoginState(true)
        // Uses up the one-time flag, so seeing it return true again after logout shows that logout
        // cleared it.
        HostConfig.shouldShowLaunchFlag("GlobalService_InitData_Once")
        val db = AppDatabase.instance.openHelper.writableDatabase
        // A user row inserted directly, so that its removal can be counted.
        db.execSQL("INSERT INTO base_user (userId, subAccountId, productUserId, authUserId, accountType, nickName, headerImage, userToken, subUserRegist, productUserRegist, mysteryMen, develop) VALUES (5, 0, 0, 0, '', 'Neo', '', '', 0, 0, 0, 0)")
        val loginRequests = events(PermissionConstants.OPEN_LOGIN)

        UserManager.logout()

        assertFalse(AccountState.instance.isLogin)
        assertTrue(HostConfig.shouldShowLaunchFlag("GlobalService_InitData_Once"))
        db.query("SELECT COUNT(*) FROM base_user").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        assertEquals(0L, PublicPrefs.getCurrentUid())
        assertEquals("", SessionPrefs.accessToken)
        assertFalse(UserManager.user.isReal())
        // Logout requests the login page exactly once.
        assertEquals(listOf(PermissionConstants.OPEN_LOGIN), loginRequests)
        SessionPrefs.accessToken = "guest"
        // Session prefs live in a file named after the current uid, so with uid 0 after logout the
        // token lands in ObvaVex_SP_0.
        assertEquals("guest", app.getSharedPreferences("ObvaVex_SP_0", 0).getString("accessToken", null))
    }

    @Test
    fun refreshUserFetchesFromApiHostAndIsThrottled() {
        MockWebServer().use { server ->
            HostConfig.setApiHost(server.url("/").toString())
            SessionPrefs.accessToken = "tok"
            val updates = events(PermissionConstants.USER_UPDATED)

            // A 500 still completes the refresh: the callback gets null, which is why failed
            // starts non-null, and one user-updated event is sent.
            server.enqueue(MockResponse().setResponseCode(500))
            var failed: UserInfoEntity? = UserInfoEntity()
            UserManager.refreshUser { failed = it }
            waitFor { failed == null }
            assertEquals(1, updates.size)

            // 600 ms pass before the second refresh so that it is not throttled.
            Thread.sleep(600)
            // A "200" code with data makes the callback receive the parsed user, which also
            // becomes UserManager.user.
            server.enqueue(MockResponse().setBody("""{"code":"200","data":{"userId":9,"nickName":"Trinity"}}"""))
            var fetched: UserInfoEntity? = null
            UserManager.refreshUser { fetched = it }
            waitFor { fetched != null }
            assertEquals(9L, fetched!!.userId)
            assertEquals("Trinity", UserManager.user.nickName)
            assertEquals(2, updates.size)
            // The first takeRequest is the failed call; the second is this fetch to /user/info,
            // with userId in the query and the token sent as a header.
            server.takeRequest()
            val request = server.takeRequest()
            assertTrue(request.path!!.startsWith("/user/info?userId="))
            assertEquals("tok", request.getHeader("token"))

            // An immediate third refresh is throttled: no request reaches the server and the
            // callback does not run, so fetched keeps the earlier user.
            UserManager.refreshUser { fetched = null }
            Thread.sleep(100)
            idleMain()
            assertEquals(2, server.requestCount)
            assertEquals(9L, fetched!!.userId)
        }
    }

    @Test
    fun intervalLaunchFlagAndOnceRules() {
        // With a 500 ms window, the first call is true; calls at about 0 and 300 ms later are
        // false, and the one at about 600 ms is true again.
        assertTrue(HostConfig.checkInterval("k", 500))
        assertFalse(HostConfig.checkInterval("k", 500))
        Thread.sleep(300)
        assertFalse(HostConfig.checkInterval("k", 500))
        Thread.sleep(300)
        assertTrue(HostConfig.checkInterval("k", 500))

        // With isOpenZero false the flag is only read and not recorded, which is why the next
        // default call is still true; that default call records the flag, so the one after it is
        // false.
        assertTrue(HostConfig.shouldShowLaunchFlag("f", isOpenZero = false))
        assertTrue(HostConfig.shouldShowLaunchFlag("f"))
        assertFalse(HostConfig.shouldShowLaunchFlag("f"))
        assertTrue(HostConfig.checkLaunchFlag("f", false))
        HostConfig.clearLaunchFlag("f")
        assertFalse(HostConfig.checkLaunchFlag("f", false))

        // isRecord false reads without recording; setDayOnce with reset makes the day's flag fresh
        // again.
        assertTrue(PublicPrefs.isAllOnce("a", isRecord = false))
        assertTrue(PublicPrefs.isAllOnce("a"))
        assertFalse(PublicPrefs.isAllOnce("a"))
        assertTrue(PublicPrefs.isDayOnce("d", true))
        assertFalse(PublicPrefs.isDayOnce("d", true))
        PublicPrefs.setDayOnce("d", reset = true)
        assertTrue(PublicPrefs.isDayOnce("d", false))

        // Stored as "<millis>_<count>"; a timestamp two days back makes the count of 5 stale, so
        // today's count reads 0.
        PublicPrefs.putString("TODAY_TIMES_open", "${System.currentTimeMillis() - 86_400_000L * 2}_5")
        assertEquals(0, PublicPrefs.getTodayTimes("open"))
        PublicPrefs.setTodayTimes("open", 3)
        assertEquals(3, PublicPrefs.getTodayTimes("open"))
    }

    @Test
    fun hostsAndSessionModelsReadBack() {
        // Four environments, in the same order as the selection dialog.
        assertEquals(listOf("开发环境", "测试环境", "公测环境", "正式环境"), HostConfig.getHosts()!!.map { it.name })
        assertEquals(HostConfig.getWebHost() + "pages/login/privacy", HostConfig.getPrivacyUrl())
        assertFalse(HostConfig.isBetaVersion())

        SessionPrefs.actionModels = listOf(ActionModel("share", pageName = "首页"))
        // Clearing the cached field forces the next read to load from storage, so the list
        // round-trips through persistence.
        SessionPrefs::class.java.getDeclaredField("actionModels").apply { isAccessible = true }.set(SessionPrefs, null)
        val models = SessionPrefs.actionModels!!
        assertEquals("share", models.single().actionName)
        assertEquals("首页", models.single().pageName)
        // Setting null is also persisted, and reading it back gives null.
        SessionPrefs.actionModels = null
        assertNull(SessionPrefs.actionModels)
    }
}
