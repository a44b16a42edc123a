/*
 * Walks through a cold start: it checks the manifest's application class and the five web-scheme
 * services registered by name, launches SplashActivity from the launcher intent, and reads the
 * privacy dialog. It then shows that SDK setup waits for consent: there is no handler before
 * agreeing, and there is one once consent is stored and AppInitializer.initialize runs again.
 */
package com.obvavex.base

import android.os.Looper
import android.widget.TextView
import app.service.ServiceRegistry
import com.obvavex.base.activity.SplashActivity
import com.obvavex.base.app.AppCache
import app.web.WebSchemeHandler
import app.startup.AppInitializer
import com.obvavex.base.model.PublicPrefs
import model.ApiRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start as a user sees it: the app from the manifest, then the launcher page. Run alone, it
 * prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun firstLaunchShowsPrivacyDialog() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        assertTrue(app is AppCache)
        for (name in listOf("HomeService", "UserService", "FundService", "AccountService", "GlobalService")) {
            assertNotNull(name, ServiceRegistry.getService<WebSchemeHandler>(name))
        }

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Idling runs work posted during launch before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tvContent).text.toString()
        println("First screen: ${activity.javaClass.simpleName}, dialog: $text")
        // The dialog text is the agree_app string formatted with the app name.
        assertEquals(app.getString(R.string.agree_app, app.getString(R.string.app_name)), text)
        assertTrue(dialog.isShowing)
        // no SDK before consent: the Douyin key is not registered
        assertNull(ApiRegistry.createHandler(activity))
        // the next start after consent starts them
        PublicPrefs.setAgreedUserPrivacy(true)
        AppInitializer.initialize()
        assertNotNull(ApiRegistry.createHandler(activity))
    }
}
