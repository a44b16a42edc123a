/*
 * Hosts one WebView that loads the URL passed in the launch intent and links the page to native
 * features. start() puts the URL in an intent, onCreate checks it and calls setupWebView, which
 * wires the page client, the chrome client, the download listener and a script object named
 * "android" before loading. The page talks back in two ways: it navigates to the custom "juliang"
 * scheme, which is intercepted and dispatched, or it calls bridge methods that copy text, save
 * images, open external apps or share. A file chooser request keeps one pending callback in
 * filePathCallback, which onActivityResult must answer and then clear.
 */
package com.obvavex.main

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bytedance.sdk.open.aweme.base.MicroAppInfo
import com.bytedance.sdk.open.douyin.model.OpenRecord
import com.daohen.social.wx.library.WxProvider
import com.obvavex.base.R
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.app.AppCache
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.entity.CircleEntity
import com.obvavex.base.model.entity.EarnItemEntity
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.util.gDefault
import com.umeng.analytics.MobclickAgent
import databinding.ActivityWebBinding
import model.ApiRegistry
import app.service.ServiceRegistry
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import webview.WebViewHelper

class WebActivity : BaseActivity() {

    private lateinit var binding: ActivityWebBinding

    /**
     * Starts empty, so a launch without the extra fails the validity check in onCreate.
     */
    private var url = ""

    companion object {
        fun start(context: Context, url: String) {
            // When CommUtil.allowAction() returns false the call does nothing, and the caller gets
            // no signal.
            if(CommUtil.allowAction()) {
                val intent = Intent(context, WebActivity::class.java).apply {
                    putExtra("url", url)
                }
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setStatusBarColor(AndroidUtils.getColor(R.color.main_161A35))
        setStatusBarTransparent(binding.vEmpty,false)
        intent.getStringExtra("url")?.let {
            url = it
        }
        // On a bad URL this shows a toast and returns before setupWebView, so the activity stays
        // open with a WebView that is neither configured nor loaded.
        if (StringUtil.isValidUrl(url).not()) {
            showToast("数据加载失败")
            return
        }
        // The delegate ignores both of its arguments and reloads the page once the storage request
        // is answered, so a page that asked to save an image can try again.
        registerDelegate(PermissionConstants.STORAGE_REQUEST) { _, _ ->
            binding.webView.reload()
        }
        setupWebView()
        if(HostConfig.isDebug().not()){
            binding.flSwitch.visibility = View.VISIBLE
        }
    }

    /**
     * Built when the activity is constructed, but its callbacks only touch binding after
     * setupWebView has installed it, which happens after inflation.
     */
    private val webViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Runs for every page start, redirects included, and the finish callback below
            // dismisses the dialog.
            showLoadingDialog()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            dismissLoadingDialog()
            // Writes version values into the page's global app data after each load. The page must
            // define getApp(), and the result is thrown away because the callback is null.
            binding.webView.evaluateJavascript(
                "getApp().globalData.appVersion='1.1.4';" +
                        "getApp().globalData.versionCode='2025031400';", null
            )
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            try {
                val parsedUri = Uri.parse(url)
                val scheme = parsedUri.scheme
                val host = parsedUri.host?:return true
                if ("juliang" == scheme) {
                    when (host) {
                        "back" -> {
                            binding.webView.reload()
                        }

                        else -> {
                            val params = mutableMapOf<String, String>().apply {
                                parsedUri.queryParameterNames.forEach {
                                    this[it] = parsedUri.getQueryParameter(it) ?: ""
                                }
                            }
                            ServiceRegistry.dispatchWebScheme(host, params)
                        }
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            } catch (e: Exception) {
                return super.shouldOverrideUrlLoading(view, url)
            }

        }



    }

    /**
     * Links startActivityForResult in the chooser to the check in onActivityResult.
     */
    val fileChooserRequestCode = 100
    /**
     * Holds at most one pending chooser callback. It is non-null only while a chooser is open.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var fileChooserPending = false
    private val webChromeClient = object : WebChromeClient() {
        override fun onHideCustomView() {
            binding.customViewContainer.removeAllViews()
        }

        // Full-screen content, such as video, is placed in customViewContainer, and
        // onHideCustomView empties that container again.
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {

            binding.customViewContainer.addView(view)
        }

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // The WebView expects every callback to be answered, so an older request is answered
            // with null before the new one replaces it.
            if (this@WebActivity.filePathCallback != null) {
                this@WebActivity.filePathCallback?.onReceiveValue(null)
                this@WebActivity.filePathCallback = null
            }
            this@WebActivity.filePathCallback = filePathCallback
            val intent = fileChooserParams?.createIntent()
            try {
                fileChooserPending = false
                startActivityForResult(intent!!, fileChooserRequestCode)
            } catch (e: ActivityNotFoundException) {
                // Clearing the callback and returning false tells the WebView that no chooser
                // opened, so it does not wait for a result.
                this@WebActivity.filePathCallback = null
                Toast.makeText(
                    this@WebActivity.baseContext,
                    "Cannot Open File Chooser", Toast.LENGTH_LONG
                ).show()
                return false
            }
            return true
        }
    }

    /**
     * Hands each download URL to any app that handles ACTION_VIEW. If no app does, the error is
     * only logged and the user sees nothing.
     */
    private inner class WebDownloadListener : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimeType: String,
            contentLength: Long
        ) {

            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun createJsBridge(): Any {
        return object {

            @JavascriptInterface
            fun copyLink(url: String) {
                AndroidUtils.copyToClipboard(url)
                showToast("已复制到剪切板")
            }

            @JavascriptInterface
            fun saveImageToAlbum(imgBase64: String) {
                CommUtil.logDebugDefault(imgBase64)
                try {
                    requestSaveImage(imgBase64)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            @JavascriptInterface
            fun openInBroswer(browserUrl: String) {
                try {
                    CommUtil.logDebugDefault(browserUrl)
                    // A URL that does not start with "http" goes to an external app through
                    // ACTION_VIEW. Both http and https open in WebViewActivity, and any exception
                    // is swallowed without a trace.
                    if (browserUrl.startsWith("http").not()) {
                        val intent = Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse(browserUrl)
                        }
                        startActivity(intent)
                    } else
                        WebViewActivity.start(this@WebActivity, browserUrl)
                } catch (e: Exception) {
                }
            }

            @JavascriptInterface
            fun openKuaishou(miniappUrl: String) {
                CommUtil.logDebugDefault(miniappUrl)
                launchUrlIntent(miniappUrl)
            }

            @JavascriptInterface
            fun openDouyinMini(miniappUrl: String) {
                launchUrlIntent(miniappUrl)
            }


            @JavascriptInterface
            fun openDouyin(bean: String) {
                // A blank argument gives a null entity, so the title fields become the text "null"
                // and appUrl becomes "null&sourceFrom=APP_ANDROID".
                val douyinMiniBean = if (bean.isBlank()) null else gDefault.fromJson(bean, EarnItemEntity::class.java)
                try {
                    val request = OpenRecord.Request()
                    val microAppInfo = MicroAppInfo().apply {
                        appTitle = douyinMiniBean?.remarkTitle.toString()
                        description = douyinMiniBean?.remarkTitle.toString()
                        appId = douyinMiniBean?.miniId
                        appUrl = douyinMiniBean?.douYinPagePath + "&sourceFrom=APP_ANDROID"
                    }
                    request.mMicroAppInfo = microAppInfo
                    // Names the activity that receives the response to this request.
                    request.callerLocalEntry = "com.juliang.video.douyinpi.DouYinEntryActivity"
                    ApiRegistry.createHandler(AndroidUtils.getCurrentActivity()).handleRequest(request)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AndroidUtils.showToastIfNotBlank("检查是否安装了抖音app")
                }
            }

            @JavascriptInterface
            fun shareWXTimeLine(circle: String) {
                // A blank argument gives a null entity. Glide then loads a 100x100 bitmap of
                // imgUrl, and WxShareImageTarget shares the page with that bitmap.
                val entity = if (circle.isBlank()) null else gDefault.fromJson(circle, CircleEntity::class.java)
                try {
                    // If getActivityHelper() returns null, the whole chain is skipped and nothing
                    // is shared.
                    getActivityHelper()?.asBitmap()?.override(100, 100)?.diskCacheStrategy(
                        DiskCacheStrategy.ALL)?.load(entity?.imgUrl)?.into(WxShareImageTarget(entity))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A nested class that holds only the entity, not the activity. The bitmap is handed on as soon
     * as it arrives, so onLoadCleared has nothing to release.
     */
    private class WxShareImageTarget(private val entity: CircleEntity?) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            WxProvider.get().shareWebpage(entity?.url,entity?.title,"",resource,true)
        }
        override fun onLoadCleared(placeholder: Drawable?) {}
    }
    /**
     * Opens any URL with ACTION_VIEW. If no app can handle it, the scheme prefix picks a matching
     * "is the app installed" toast, and any other scheme fails with only a logged stack trace.
     */
    private fun launchUrlIntent(miniappUrl: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(miniappUrl)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            when {
                miniappUrl.startsWith("snssdk1128://") -> AndroidUtils.showToastIfNotBlank(
                    "检查是否安装了抖音app"
                )

                miniappUrl.startsWith("kwai://") -> AndroidUtils.showToastIfNotBlank("检查是否安装了快手app")
                miniappUrl.startsWith("weixin://") -> AndroidUtils.showToastIfNotBlank("检查是否安装了微信app")
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        binding.webView.setBackgroundColor(AndroidUtils.getColor(R.color.transparent))
        val webSettings = binding.webView.settings
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.useWideViewPort = true
        // An https page may not load http resources, and those requests are blocked.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportZoom(true)
        // Lets media on the page start playing without a tap.
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.builtInZoomControls = true
        // Every load goes to the network, and the cache is never used.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        binding.webView.webViewClient = webViewClient
        binding.webView.webChromeClient = webChromeClient
        binding.webView.setDownloadListener(WebDownloadListener())
        // The bridge is registered before loadUrl so that the first page already sees
        // window.android.
        registerJsBridge()
        binding.webView.loadUrl(url)
        WebViewHelper.attach(this)
    }

    /**
     * Does nothing when the dialog answer is false. On true it reports the kill to analytics first
     * and then ends the process.
     */
    private fun exitApp(immediately: Boolean) {
        if (immediately) {
            MobclickAgent.onKillProcess(AppCache.application)
            AppCache.getProcessKiller().killProcess()
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun registerJsBridge() {
        // "android" is the global name the page calls, as in android.copyLink(text).
        binding.webView.addJavascriptInterface(createJsBridge(), "android")
    }

    private fun requestSaveImage(path: String) {
        checkStoragePermissions(false, false){
            if (it) {
                val pathArray = path.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pathArray.isEmpty())
                    return@checkStoragePermissions
                if (pathArray.size > 1) {
                    // "prefix,base64data": decode the inline image data
                    val bytes = Base64.decode(pathArray[1], Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    CommUtil.saveBitmapToAlbum(this, bitmap)
                } else {
                    getActivityHelper()?.asBitmap()?.diskCacheStrategy(DiskCacheStrategy.ALL)?.load(pathArray[0])?.into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            CommUtil.saveBitmapToAlbum(this@WebActivity, resource)
                        }
                    })
                }
            } else {
                // When permission is denied, nothing is saved and a toast points the user to the
                // settings.
                showToast("没有相册访问权限，请在设置中开启")
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == fileChooserRequestCode) {
            // With no pending callback this returns early, which also skips super.onActivityResult
            // for this request code.
            if (filePathCallback == null) {
                return
            }
            // A cancelled chooser answers null, so the page's file input can open again.
            val results = data?.data?.let { arrayOf(it) }
            filePathCallback?.onReceiveValue(results)
            // Clearing the callback lets the page open the chooser again.
            filePathCallback = null
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back walks the WebView history first. At its root a confirmation dialog appears, and its
     * answer goes to exitApp.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else
            showConfirmDialog("是否确定退出APP") { exitApp(it) }
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        // A blank page is loaded first to stop running scripts and media. The view is then
        // detached from its parent before destroy(), and super.onDestroy() runs only after the
        // WebView is gone.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        (binding.webView.parent?.run { this as ViewGroup })?.removeView(binding.webView)
        binding.webView.stopLoading()
        binding.webView.settings.javaScriptEnabled = false
        binding.webView.clearHistory()
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroy()
    }
}
