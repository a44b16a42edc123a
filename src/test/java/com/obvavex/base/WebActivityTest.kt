/*
 * Robolectric tests drive WebActivity through its url extra, the JavaScript object it exposes
 * under the name android, its WebViewClient scheme routing, its WebChromeClient file chooser, its
 * download listener and its back handling. The open helper builds a fully set-up activity. The
 * bridge helper looks up the exposed object on the shadow WebView and invokes a one-String method
 * by reflection, so a renamed bridge method fails only at run time. Each test first resets the
 * app-wide throttle so earlier actions cannot block its own. Handlers and permissions are
 * registered during a test, and the assertions show they are read when an action runs, not when
 * the page opens.
 */
package com.obvavex.base

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import app.service.ServiceRegistry
import app.web.WebSchemeHandler
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.main.WebActivity
import model.ApiRegistry
import model.ClientKey
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetThrottle()

    /**
     * The url must already be in the intent before setup, because the activity reads it while
     * being created.
     */
    private fun open(url: String): WebActivity = Robolectric.buildActivity(
        WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", url)
    ).setup().get()

    private fun WebActivity.webView(): WebView = findViewById(R.id.webView)

    /**
     * getMethod takes the exact name and a single String parameter, so names such as openInBroswer
     * must match the exposed methods letter for letter.
     */
    private fun WebActivity.bridge(method: String, arg: String) {
        val bridge = shadowOf(webView()).getJavascriptInterface("android")
        bridge.javaClass.getMethod(method, String::class.java).invoke(bridge, arg)
    }

    @Test
    fun invalidUrlToastsAndLoadsNothing() {
        // A value without a scheme is rejected: the load-failure toast appears and the WebView
        // never loads anything.
        val activity = open("juliang-home")
        assertEquals("数据加载失败", latestToastText())
        assertNull(shadowOf(activity.webView()).lastLoadedUrl)
    }

    @Test
    fun validUrlLoadsWithBridgeAndInjectsVersion() {
        val activity = open("https://web.app.example/")
        val web = shadowOf(activity.webView())
        assertEquals("https://web.app.example/", web.lastLoadedUrl)
        assertNotNull(web.getJavascriptInterface("android"))
        assertTrue(activity.webView().settings.javaScriptEnabled)
        // Mixed content is never allowed, so http resources on an https page stay blocked.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView().settings.mixedContentMode)
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.flSwitch).visibility)
        // softInputMode packs state bits and adjust bits together, so only the adjust part is
        // masked out and compared.
        assertEquals(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
            activity.window.attributes.softInputMode and android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
        // Robolectric loads no real page, so onPageFinished is called directly; the script
        // evaluated afterwards must carry appVersion 1.1.4.
        web.webViewClient.onPageFinished(activity.webView(), "https://web.app.example/")
        assertTrue(web.lastEvaluatedJavascript.contains("appVersion='1.1.4'"))
    }

    @Test
    fun bridgeCopiesLinkAndOpensLinks() {
        val activity = open("https://web.app.example/")
        activity.bridge("copyLink", "https://share.app.example/a")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://share.app.example/a", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到剪切板", latestToastText())

        // An https link opens inside the app in WebViewActivity, while another scheme such as
        // market leaves as a view intent that carries the same uri.
        activity.bridge("openInBroswer", "https://h5.app.example/x")
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.bridge("openInBroswer", "market://details?id=x")
        assertEquals(Uri.parse("market://details?id=x"), shadowOf(activity).nextStartedActivity.data)

        // With checkActivities on, starting an intent that no activity resolves throws. A missing
        // Kuaishou or Douyin app must therefore end in the matching install-check toast.
        shadowOf(app).checkActivities(true)
        activity.bridge("openKuaishou", "kwai://miniapp/x")
        assertEquals("检查是否安装了快手app", latestToastText())
        activity.bridge("openDouyinMini", "snssdk1128://mini/x")
        assertEquals("检查是否安装了抖音app", latestToastText())
    }

    @Test
    fun bridgeSavesBase64ImageThroughActionSheet() {
        // The provider is registered under the media authority, so the row written by a successful
        // save can be counted.
        val store = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        val activity = open("https://web.app.example/")
        val data = "data:image/png;base64," + Base64.encodeToString(pngBytes(40, 30), Base64.NO_WRAP)

        activity.bridge("saveImageToAlbum", data)
        // Without storage permissions the save stops at a permission toast and shows no action
        // sheet.
        assertEquals("没有相册访问权限，请在设置中开启", latestToastText())

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With permissions granted, an action sheet appears whose first item saves the image; the
        // save runs asynchronously, so the test waits for the success toast.
        activity.bridge("saveImageToAlbum", data)
        val sheet = ShadowDialog.getLatestDialog()
        val item = sheet.findViewById<android.view.ViewGroup>(R.id.llItems).getChildAt(0) as TextView
        assertEquals("保存到相册", item.text)
        item.performClick()
        waitFor { latestToastText() == "已保存到相册" }
        assertEquals(1, store.rows.size)
        // Exactly one row is stored, and its file must be non-empty, showing the decoded PNG bytes
        // were written.
        assertTrue(store.fileOf(store.rows.keys.first()).length() > 0)
    }

    @Test
    fun bridgeSendsDouyinRequestOnlyWhenDouyinIsThere() {
        // The client key is sent with the request, so it is registered before the bridge runs.
        ApiRegistry.register(ClientKey("test-key"))
        val activity = open("https://web.app.example/")
        val json = """{"remarkTitle":"剧","douYinPagePath":"pages/a?x=1","miniId":"tt123"}"""
        activity.bridge("openDouyin", json)
        // Without Douyin installed, openDouyin starts nothing and shows no error.
        assertNull(shadowOf(activity).nextStartedActivity)

        val douyin = "com.ss.android.ugc.aweme"
        // Douyin is detected only when its package exists and its share activity carries
        // douyin_open_api metadata, so both are registered.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = douyin })
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = douyin
            name = "$douyin.share.SystemShareActivity"
            metaData = Bundle().apply { putInt("douyin_open_api", 1) }
        })
        activity.bridge("openDouyin", json)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(douyin, "$douyin.share.SystemShareActivity"), sent.component)
        assertEquals("test-key", sent.getStringExtra("_bytedance_params_client_key"))
        assertEquals(app.packageName, sent.getStringExtra("_bytedance_params_type_caller_package"))
        assertEquals("tt123", sent.getStringExtra("_aweme_open_sdk_params_micro_app_id"))
        // sourceFrom=APP_ANDROID is appended with & because the page path already has a query;
        // pages/a?x=1 becomes pages/a?x=1&sourceFrom=APP_ANDROID.
        assertEquals("pages/a?x=1&sourceFrom=APP_ANDROID", sent.getStringExtra("_aweme_open_sdk_params_micro_app_url"))
    }

    @Test
    fun bridgeSharesToWeChatWithLoadedImage() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(pngBytes(200, 200))))
            val activity = open("https://web.app.example/")
            val json = """{"title":"活动","imgUrl":"${server.url("/cover.png")}","url":"https://h5.app.example/c"}"""
            activity.bridge("shareWXTimeLine", json)
            // The image is loaded asynchronously, so the test waits for the WxProvider log line
            // before reading it.
            waitFor { ShadowLog.getLogsForTag("WxProvider").isNotEmpty() }
            val line = ShadowLog.getLogsForTag("WxProvider").last().msg
            // The 200x200 image must reach the share as a 100x100 thumbnail, together with the
            // page url and title.
            assertTrue(line, line.startsWith("share https://h5.app.example/c title=活动 thumb=100x100"))
        }
    }

    @Test
    fun juliangSchemesDispatchOrReload() {
        val activity = open("https://web.app.example/")
        val seen = mutableListOf<Pair<String, Map<String, String>>>()
        // The handler is registered after the page opens and still receives taskList, so handlers
        // are looked up at dispatch time.
        ServiceRegistry.registerService("recorder", object : WebSchemeHandler {
            override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
                seen += host to params; return true
            }
        })
        val client = shadowOf(activity.webView()).webViewClient
        // gopayview and oneUserDetail are consumed without reaching a registered handler, while
        // taskList reaches it with its query parsed into a map.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "juliang://gopayview?a=1"))
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "juliang://oneUserDetail"))
        assertTrue(seen.isEmpty())
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "juliang://taskList?k=v"))
        assertEquals(listOf("taskList" to mapOf("k" to "v")), seen)
        // back reloads the page rather than navigating. An https URL is not consumed, so the
        // WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView(), "juliang://back"))
        assertEquals(1, shadowOf(activity.webView()).reloadInvocations)
        assertFalse(client.shouldOverrideUrlLoading(activity.webView(), "https://web.app.example/next"))
    }

    @Test
    fun backGoesBackElseConfirmsExit() {
        val activity = open("https://web.app.example/")
        shadowOf(activity.webView()).setCanGoBack(true)
        // When the WebView has history, back steps within it; otherwise an exit confirmation
        // dialog appears.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView()).goBackInvocations)

        shadowOf(activity.webView()).setCanGoBack(false)
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否确定退出APP", dialog.findViewById<TextView>(R.id.tvContent).text)
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // Cancel keeps the activity open. Confirming is expected to end the process with exit
        // status 0.
        assertEquals(0, exitStatusOf { ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEnsure).performClick() })
    }

    @Test
    fun fileChooserResultReachesPageAndDownloadsOpenView() {
        val activity = open("https://web.app.example/")
        val chrome = shadowOf(activity.webView()).webChromeClient
        val params = imageChooserParams()
        val results = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { results += it }
        assertTrue(chrome.onShowFileChooser(activity.webView(), callback, params))
        // Opening a second chooser while the first is pending answers the first callback with
        // null, so results holds a single null before any pick.
        assertTrue(chrome.onShowFileChooser(activity.webView(), callback, params))
        assertEquals(listOf<Array<Uri>?>(null), results)
        val request = shadowOf(activity).nextStartedActivityForResult
        val picked = Uri.parse("content://media/external/images/7")
        // A RESULT_OK with data delivers exactly the picked uri, and a later cancel delivers null,
        // making three answers in total.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(picked, results.last()!!.single())
        assertTrue(chrome.onShowFileChooser(activity.webView(), callback, params))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(3, results.size)
        assertNull(results.last())

        // An ordinary download URL is handed to another app as ACTION_VIEW with that URL as data.
        shadowOf(activity.webView()).downloadListener.onDownloadStart("https://dl.app.example/a.apk", "", "", "", 1)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://dl.app.example/a.apk"), view.data)
        shadowOf(app).checkActivities(true)
        // A blob URL that no activity can view must be skipped without an exception and without
        // finishing the page.
        shadowOf(activity.webView()).downloadListener.onDownloadStart("blob:https://web.app.example/1", "", "", "", 1)
        assertFalse(activity.isFinishing)
    }
}
