/*
 * Shows one web page in a full-screen WebView, taking the URL from an Intent extra. onCreate reads
 * the extras and checks the URL. initWebView then sets up the settings, the long-press image
 * saver, both clients and the download listener. Last, syncCookies writes the session cookies and
 * loads the page. Links with non-http schemes go to the system, while the luoshen scheme is
 * handled here or sent as a host plus query map to ServiceRegistry.dispatchWebScheme. A pending
 * file-chooser callback is held from onShowFileChooser until onActivityResult, and onDestroy tears
 * the WebView down.
 */
package com.obvavex.base.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.SessionPrefs
import com.obvavex.base.model.UserManager
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import app.service.ServiceRegistry
import databinding.ActivityWebViewBinding

/**
 * 单独打开H5页面帮助类
 */
class WebViewActivity : BaseActivity() {
    /**
     * Set once in onCreate from the "url" extra; syncCookies uses it as the cookie URL and, after
     * replacing foot_print_uid with the session id, as the page to load.
     */
    private var url: String = ""
    private var isShare: Boolean = false
    /**
     * onRestart reloads only when this is true; onShowFileChooser clears it before launching the
     * picker, so coming back from the picker does not reload the page.
     */
    private var reloadOnRestart: Boolean = false
    private lateinit var binding: ActivityWebViewBinding
    /**
     * Share payload sent with the share button's dispatch, together with the page's current URL.
     */
    private var sharePhoto: String = ""
    private var shareTitle: String = "嘿呦~，快来看看这个活动乜~"
    private var shareContent: String = "星河剧场福利大放送"
    private var shareUrlOther: String = ""
    /**
     * At most one pending file-chooser answer is kept; each path that replaces or finishes it must
     * answer or drop it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null // 添加变量来保存ValueCallback实例
    val fileChooserRequestCode: Int = 100 // 请求码，用于在onActivityResult中识别特定的请求

    companion object {
        /**
         * When CommUtil.allowAction() returns false nothing is launched and the caller gets no
         * signal; share defaults to false.
         */
        fun start(context: Context, url: String, share: Boolean = false) {
            if (!CommUtil.allowAction()) return
            Intent(context, WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("isShare", share)
                context.startActivity(this)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // The share dispatch sends the URL shown at click time, which can differ from the starting
        // url after navigation, or an empty string when there is none.
        if (isShare) {
            binding.btnShare.visibility = View.VISIBLE
            binding.btnShare.setOnClickListener {
                ServiceRegistry.dispatchWebScheme(
                    "localHostShareFromButton",
                    mapOf(
                        "url" to (binding.webView.url ?: ""),
                        "sharePhoto" to sharePhoto,
                        "shareTitle" to shareTitle,
                        "shareContent" to shareContent,
                        "shareUrlOther" to shareUrlOther
                    )
                )
            }
        }
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }
        binding.webView.setBackgroundColor(AndroidUtils.getColor(R.color.transparent))
        binding.webView.settings.run {
            //允许网页访问File协议的文件
            allowFileAccess = true
            //加载图片资源
            loadsImagesAutomatically = true
            //启用Javascript的支持
            javaScriptEnabled = true
            domStorageEnabled = true//开启DOM存储
            databaseEnabled = true
            useWideViewPort = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)
            builtInZoomControls = true
            // Appends an app marker to the WebView's default user agent rather than replacing it.
            val ua = "${userAgentString} GuJi/V1.1.4 ReleaseDate/20250314"
            if (StringUtil.isValidText(ua)) {
                userAgentString = ua
            }
            // Every load is fetched from the network, never from the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE //设置缓存模式
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING // webview自适应字体大小
        }
        // Listeners and clients are installed before syncCookies because its callback triggers the
        // first loadUrl.
        initLongClickListener()
        binding.webView.webViewClient = webViewClient
        binding.webView.webChromeClient = webChromeClient
        binding.webView.setDownloadListener(FileDownloadListener())
        syncCookies()
    }

    private fun syncCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookies { _ ->
            cookieManager.setCookie(url, "_cl_uid_=${SessionPrefs.sessionId}")
            cookieManager.setCookie(url, "_cl_token_=${SessionPrefs.accessToken}")
            // Writes the cookies to storage before the page request goes out.
            cookieManager.flush()
            binding.webView.loadUrl(url.replace("foot_print_uid", SessionPrefs.sessionId.toString()))
        }
    }

    /**
     * 设置webView长按事件
     */
    private fun initLongClickListener() {
        binding.webView.setOnLongClickListener {
            val result: WebView.HitTestResult = binding.webView.hitTestResult
            // Only image hits consume the long press (true); any other hit returns false so the
            // WebView's default handling runs.
            if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                checkStoragePermissions(false, false) { isSuccess ->
                    if (isSuccess) {
                        val resultData = result.extra
                        // A data URI such as "data:image/png;base64,AAAA" splits into two parts
                        // and the second is decoded. A plain image URL has no comma, stays one
                        // part and is fetched instead. dropLastWhile strips trailing empty pieces.
                        val strings = resultData!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (strings.isEmpty()) return@checkStoragePermissions
                        if (strings.size > 1) {//base64
                            val bytes = Base64.decode(strings[1], Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            CommUtil.saveBitmapToAlbum(this@WebViewActivity, bitmap)
                        } else {//url下载并保存
                            // Loads the image as a Bitmap with disk caching and saves it to the
                            // album when ready; nothing happens if getActivityHelper() returns
                            // null.
                            getActivityHelper()?.run {
                                asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(strings[0]).into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        CommUtil.saveBitmapToAlbum(this@WebViewActivity, resource)
                                    }
                                })
                            }
                        }
                    } else {
                        showToast("没有相册访问权限，请在设置中开启")
                    }
                }
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
    }

    /**
     * A loading dialog is shown on every page start and dismissed on every finish, including
     * redirects.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(
            view: WebView?,
            url: String?,
            favicon: Bitmap?
        ) {
            super.onPageStarted(view, url, favicon)
            showLoadingDialog()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            dismissLoadingDialog()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            CommUtil.logDebugDefault(url)
            // The check ignores case, so https passes as well. Other schemes such as tel: are
            // opened through ACTION_VIEW, and the WebView steps back. Returning true keeps the
            // WebView from loading them even if no app can open them.
            if (url != null && !url.startsWith("http", true) && !url.startsWith("luoshen:", true)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    binding.webView.goBack()
                } catch (e: Exception) {
                }
                return true
            }
            try {
                val uri = Uri.parse(url)
                val scheme = uri.scheme
                val host = uri.host
                // Hosts handled in place: empty or missing host shows the update prompt,
                // userUpdate logs out, back reloads the page, goBack closes the activity; any
                // other host falls through to dispatch.
                if (scheme == "luoshen") {
                    when (host) {
                        "" -> {
                            showToast("请更新到最新版本")
                            return true
                        }

                        "userUpdate" -> {
                            UserManager.logout()
                            return true
                        }
                        "back" -> {
                            binding.webView.reload()
                            return true
                        }
                        "goBack" -> {
                            finish()
                            return true
                        }

                        null -> {
                            showToast("请更新到最新版本")
                            return true
                        }

                        else -> {

                        }
                    }
                    val params: MutableMap<String, String> = mutableMapOf()
                    uri.queryParameterNames.forEach { name ->
                        params[name] = uri.getQueryParameter(name) ?: ""
                    }
                    ServiceRegistry.dispatchWebScheme(host, params)
                    return true
                }
                // Plain http(s) links, and URLs that throw while parsing, get the default
                // WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url)
            } catch (e: Exception) {
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }

    // 重写onActivityResult来处理文件选择结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the file-chooser request is handled here, and only intent.data is read, so a picked
        // Uri becomes a one-element array.
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) return
            // A cancelled chooser answers null, so the page's file input can open again.
            filePathCallback?.onReceiveValue(intent?.data?.let { arrayOf(it) })
            // Cleared so the same callback is never answered twice.
            filePathCallback = null
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Walks back through the WebView's history first and closes the activity only when there is
     * none.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setStatusBarColor(AndroidUtils.getColor(R.color.white))
        setContentView(binding.root)
        url = intent.getStringExtra("url") ?: ""
        isShare = intent.getBooleanExtra("isShare", false)
        // An invalid URL leaves the activity open with no WebView setup, no cookies and no page
        // load.
        if (!StringUtil.isValidUrl(url)) {
            showToast("数据加载失败")
            return
        }
        // Lets other code reload this page through the WEB_RELOAD delegate; registered only when
        // the URL is valid.
        registerDelegate(PermissionConstants.WEB_RELOAD) { _, _ ->
            binding.webView.reload()
        }
        initWebView()
    }

    private val webChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            callback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // 确保之前的callback被释放
            if (filePathCallback != null) {
                // WebView expects each callback answered once, so an older pending one is answered
                // with null before it is replaced.
                filePathCallback!!.onReceiveValue(null)
                filePathCallback = null
            }
            filePathCallback = callback
            // The picker intent comes from the page's file input parameters, such as accepted
            // types.
            val intent = fileChooserParams?.createIntent()
            try {
                reloadOnRestart = false
                startActivityForResult(intent!!, fileChooserRequestCode) // 使用startActivityForResult以便接收结果
                return true
            } catch (e: ActivityNotFoundException) {
                // With no picker app, the callback is dropped and false tells the WebView that no
                // chooser was shown.
                filePathCallback = null
                Toast.makeText(baseContext, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }
        }
    }

    /**
     * Downloads are not handled in the app; the URL goes to the system through ACTION_VIEW, and
     * the exception is only logged when no app can take it.
     */
    private inner class FileDownloadListener : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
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

    /**
     * 释放WebView
     */
    override fun onDestroy() {
        // Tear-down order: load a blank page, detach from the parent, stop loading, turn off
        // JavaScript, clear history and child views, then destroy before super.onDestroy.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        // 从父容器中移除web view
        (binding.webView.parent as? ViewGroup)?.removeView(binding.webView)
        binding.webView.stopLoading()
        // 停止webview中的JavaScript代码以及任何其他动态内容
        binding.webView.settings.javaScriptEnabled = false
        binding.webView.clearHistory()
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads after the activity comes back to the front, but only when reloadOnRestart is
        // set.
        if (reloadOnRestart) {
            binding.webView.reload()
        }
    }
}
