/*
 * Covers the launcher page and the startup services behind it. This includes the privacy dialog's
 * agree, decline and link actions, the delayed jump to the web home page, the refusal on an old
 * SDK, how the channel is resolved, how web schemes are dispatched, and how modules are loaded.
 * Each test first clears CommUtil's app-wide click throttle so that opening a screen is not held
 * back by an earlier one. Delayed work is released by idling the main looper for a fixed time, so
 * a test can check that nothing has started yet before moving the clock forward. Static caches are
 * reset through reflection.
 */
package com.obvavex.base

import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import app.service.ModuleLifecycle
import app.service.ServiceRegistry
import app.startup.AppInitializer
import app.web.WebSchemeHandler
import com.obvavex.base.activity.SplashActivity
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.PublicPrefs
import com.obvavex.main.WebActivity
import model.ApiRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = resetThrottle()

    /**
     * setup() takes the activity through create, start and resume, so the privacy dialog is
     * already there when a test reads it.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun agreeSavesConsentStartsSdksAndOpensHome() {
        val activity = launch()
        // Agreeing stores consent and starts the SDKs before the click returns, so the handler and
        // the open count can be checked straight away.
        dialogView(R.id.dialogEnsure).performClick()
        assertTrue(PublicPrefs.isAgreedUserPrivacy())
        assertNotNull(ApiRegistry.createHandler(activity))
        assertTrue(ApiRegistry.isRegistered())
        // The consenting launch counts as the first app open of the day under the
        // DataCollection_appOpenTimes key.
        assertEquals(1, PublicPrefs.getTodayTimes("DataCollection_appOpenTimes"))
        // The home page is not started at once; after 500 ms of looper time WebActivity opens with
        // the web host as its url.
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        assertEquals(HostConfig.getWebHost(), next.getStringExtra("url"))
    }

    @Test
    fun linksOpenAgreementAndPrivacyAndDeclineExits() {
        val activity = launch()
        dialogView(R.id.tvProtocol).performClick()
        val protocol = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, protocol.component!!.className)
        assertEquals(HostConfig.getAgreementUrl(), protocol.getStringExtra("url"))
        // The two link taps happen in the same instant, so the throttle is cleared between them or
        // the second would be dropped.
        resetThrottle()
        dialogView(R.id.tvPrivacy).performClick()
        assertEquals(HostConfig.getPrivacyUrl(), shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        // Declining calls System.exit with status 0, which exitStatusOf intercepts, and consent
        // stays unset.
        assertEquals(0, exitStatusOf { dialogView(R.id.dialogCancel).performClick() })
        assertFalse(PublicPrefs.isAgreedUserPrivacy())
    }

    @Test
    fun laterLaunchSkipsDialog() {
        // With consent already stored, no dialog appears and the home page still opens after the
        // delay.
        PublicPrefs.setAgreedUserPrivacy(true)
        val activity = launch()
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun tooOldAndroidOnlyToasts() {
        // SDK_INT is lowered to 20 only for create() and set back to 35 in finally, so later tests
        // see the normal version even if create throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 20)
        val activity = try {
            Robolectric.buildActivity(SplashActivity::class.java).create().get()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // The toast is posted rather than shown at once: none appears before idling, and the
        // low-version text appears after 300 ms.
        assertNull(ShadowToast.getLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("抱歉，您的系统版本过低，无法正常使用示例应用", ShadowToast.getTextOfLatestToast())
        // No content view is set, and no dialog or next screen appears.
        assertNull(activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * AppInitializer keeps the resolved channel in a field; the test overwrites it through
     * reflection before each getChannel it wants resolved afresh.
     */
    private fun resetChannelCache() =
        AppInitializer::class.java.getDeclaredField("channel").apply { isAccessible = true }.set(AppInitializer, "")

    @Test
    fun channelComesFromPrefsThenMetaDataThenDefaultAndIsSaved() {
        val app = RuntimeEnvironment.getApplication()
        PublicPrefs.setChannel("xiaomi")
        resetChannelCache()
        assertEquals("xiaomi", AppInitializer.getChannel())

        PublicPrefs.setChannel("")
        resetChannelCache()
        // The meta-data is edited on the package info Robolectric holds for the app, which is
        // where getChannel reads it through the package manager.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("UMENG_CHANNEL", "huawei") }
        assertEquals("huawei", AppInitializer.getChannel())
        assertEquals("huawei", PublicPrefs.getChannel())

        PublicPrefs.setChannel("")
        resetChannelCache()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = null
        assertEquals("offical", AppInitializer.getChannel())
        assertEquals("offical", PublicPrefs.getChannel())
    }

    /**
     * Dispatch calls handlers in registration order and stops at the first that returns true, so
     * t3 never sees "nobodyElse", while log changes reach every handler.
     */
    @Test
    fun schemeDispatchStopsAtFirstClaimAndLogChangesReachAll() {
        val seen = mutableListOf<String>()
        fun handler(name: String, claims: Boolean) = object : WebSchemeHandler {
            override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
                seen += "$name:$host"; return claims
            }
            override fun onLogChanged(logged: Boolean) { seen += "$name:log" }
        }
        ServiceRegistry.registerService("t1", handler("t1", false))
        ServiceRegistry.registerService("t2", handler("t2", true))
        ServiceRegistry.registerService("t3", handler("t3", true))
        ServiceRegistry.dispatchWebScheme("nobodyElse", emptyMap())
        assertEquals(listOf("t1:nobodyElse", "t2:nobodyElse"), seen)
        seen.clear()
        ServiceRegistry.dispatchWebScheme("gopayview", emptyMap())
        // The "gopayview" host reaches none of the three handlers registered here.
        assertTrue(seen.isEmpty())
        ServiceRegistry.dispatchLogChanged(true)
        assertEquals(listOf("t1:log", "t2:log", "t3:log"), seen)
    }

    /**
     * Throws on the first onCreate only; attempts lives in the companion object, so the count does
     * not depend on how many instances are created.
     */
    class FlakyModule : ModuleLifecycle {
        override fun onCreate() {
            if (++attempts == 1) throw IllegalStateException("first start fails")
        }
        override fun onStop() {}
        companion object { var attempts = 0 }
    }

    @Test
    fun loadModulesRetriesFailedAndSkipsLoaded() {
        val name = FlakyModule::class.java.name
        ServiceRegistry.loadModules(name)
        ServiceRegistry.loadModules(name)
        ServiceRegistry.loadModules(name)
        assertEquals(2, FlakyModule.attempts)
    }
}
