/*
 * Robolectric tests cover WebViewActivity, opened with url and isShare extras. They check URL
 * rewriting and session cookies, the WEB_RELOAD event and its release on destroy, the share
 * button, routing of luoshen, weixin and ordinary URLs, long-press image saving, the cancelled
 * file chooser, skipped downloads and back navigation. open returns the controller rather than the
 * activity, so a test can walk the lifecycle through destroy. Session values are written before
 * opening because the page consumes them during startup. Scheme handlers are registered at any
 * point before use, because dispatch looks them up on each URL.
 */
package com.obvavex.base

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import app.service.ServiceRegistry
import app.web.WebSchemeHandler
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.model.SessionPrefs
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetThrottle()

    /**
     * Returns the ActivityController so the reload test can later pause, stop and destroy the
     * activity.
     */
    private fun open(url: String, share: Boolean = false) = Robolectric.buildActivity(
        WebViewActivity::class.java,
        Intent(app, WebViewActivity::class.java).putExtra("url", url).putExtra("isShare", share)
    ).setup()

    private fun WebViewActivity.webView(): WebView = findViewById(R.id.webView)

    private fun grantStorage() = shadowOf(app).grantPermissions(
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @Test
    fun opensWithSessionCookiesAndReloadsOnEvent() {
        // Only web URLs are accepted; an ftp address shows the load-failure toast.
        open("ftp://x")
        assertEquals("数据加载失败", latestToastText())

        PublicPrefs.setCurrentUid(42)
        SessionPrefs.accessToken = "tok-1"
        // The uid and token are stored first. The foot_print_uid value in the query is replaced by
        // the current uid, so uid=foot_print_uid becomes uid=42.
        val controller = open("https://h5.app.example/p?uid=foot_print_uid")
        val activity = controller.get()
        // The load runs from posted main-thread work, so the looper is idled before lastLoadedUrl
        // is read.
        idleMain()
        assertEquals("https://h5.app.example/p?uid=42", shadowOf(activity.webView()).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie("https://h5.app.example/p?uid=foot_print_uid")
        // Cookies for the page's host must carry both the uid and the access token.
        assertTrue(cookies, cookies.contains("_cl_uid_=42") && cookies.contains("_cl_token_=tok-1"))
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        // With isShare false the share button stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnShare).visibility)

        val web = activity.webView()
        // A WEB_RELOAD post reloads the page once. After destroy the WebView is destroyed and a
        // further post adds no reload, so the subscription ends with the activity.
        PermissionConstants.getInstance().post(PermissionConstants.WEB_RELOAD)
        assertEquals(1, shadowOf(web).reloadInvocations)
        controller.pause().stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
        PermissionConstants.getInstance().post(PermissionConstants.WEB_RELOAD)
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun shareButtonDispatchesShareScheme() {
        val seen = mutableListOf<Pair<String, Map<String, String>>>()
        ServiceRegistry.registerService("recorder", object : WebSchemeHandler {
            override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
                seen += host to params; return true
            }
        })
        val activity = open("https://h5.app.example/s", share = true).get()
        idleMain()
        val button = activity.findViewById<View>(R.id.btnShare)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        // The button dispatches localHostShareFromButton with exactly five keys, and url is the
        // page's own address.
        val (host, params) = seen.single()
        assertEquals("localHostShareFromButton", host)
        assertEquals("https://h5.app.example/s", params["url"])
        assertEquals(setOf("url", "sharePhoto", "shareTitle", "shareContent", "shareUrlOther"), params.keys)
    }

    @Test
    fun luoshenSchemesAndOtherUrls() {
        val activity = open("https://h5.app.example/").get()
        val client = shadowOf(activity.webView()).webViewClient
        val seen = mutableListOf<String>()
        ServiceRegistry.registerService("recorder", object : WebSchemeHandler {
            override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
                seen += "$host$params"; return true
            }
        })
        shadowOf(activity.webView()).setCanGoBack(true)
        // A weixin link is handed to another app, and the WebView steps back so the page that
        // launched it is not left showing.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "weixin://dl/business"))
        assertEquals(Uri.parse("weixin://dl/business"), shadowOf(activity).nextStartedActivity.data)
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)

        // A luoshen link without a host shows the update-needed toast, and back reloads the page.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "luoshen://"))
        assertEquals("请更新到最新版本", latestToastText())
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "luoshen://back"))
        assertEquals(1, shadowOf(activity.webView()).reloadInvocations)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "luoshen://invite?code=9"))
        // Other luoshen hosts reach the registered handler with their query as a map, which prints
        // as invite{code=9}.
        assertEquals(listOf("invite{code=9}"), seen)

        PublicPrefs.setCurrentUid(7)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "luoshen://userUpdate"))
        // userUpdate clears the current uid to 0.
        assertEquals(0L, PublicPrefs.getCurrentUid())

        assertFalse(client.shouldOverrideUrlLoading(activity.webView(), "https://h5.app.example/next"))
        // https stays in the WebView, while goBack finishes the activity.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "luoshen://goBack"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun longPressOnImageOffersSave() {
        val activity = open("https://h5.app.example/").get()
        val web = activity.webView()
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://x"))
        val longPress = shadowOf(web).onLongClickListener
        // A long press on a link is not consumed, so the WebView keeps its default behavior.
        assertFalse(longPress.onLongClick(web))

        val data = "data:image/png;base64," + Base64.encodeToString(pngBytes(20, 20), Base64.NO_WRAP)
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, data))
        // A long press on an image is always consumed, but without storage permissions it only
        // shows the permission toast.
        assertTrue(longPress.onLongClick(web))
        assertEquals("没有相册访问权限，请在设置中开启", latestToastText())

        grantStorage()
        assertTrue(longPress.onLongClick(web))
        val item = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.llItems).getChildAt(0) as TextView
        assertEquals("保存到相册", item.text)
        // The sheet is dismissed so the remote-image case below is judged by a newly shown dialog.
        ShadowDialog.getLatestDialog().dismiss()

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(pngBytes(30, 30))))
            shadowOf(web).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("/p.png").toString())
            )
            // For a remote image the bytes are fetched first, so the sheet appears asynchronously
            // and the test waits for it to show.
            assertTrue(longPress.onLongClick(web))
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        }
    }

    @Test
    fun cancelledFileChooserAnswersNullAndUnviewableDownloadIsSkipped() {
        val activity = open("https://h5.app.example/").get()
        val params = imageChooserParams()
        val results = mutableListOf<Array<Uri>?>()
        assertTrue(shadowOf(activity.webView()).webChromeClient.onShowFileChooser(activity.webView(), ValueCallback { results += it }, params))
        // Cancelling the picker answers the page's callback with null, so the page is not left
        // waiting.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf<Array<Uri>?>(null), results)

        shadowOf(app).checkActivities(true)
        // A blob download that no activity can view is skipped without finishing the page.
        shadowOf(activity.webView()).downloadListener.onDownloadStart("blob:https://h5.app.example/1", "", "", "", 1)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backGoesBackThenFinishes() {
        val activity = open("https://h5.app.example/").get()
        shadowOf(activity.webView()).setCanGoBack(true)
        // Back steps through WebView history first and finishes the activity only when there is
        // none.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(activity.webView()).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
