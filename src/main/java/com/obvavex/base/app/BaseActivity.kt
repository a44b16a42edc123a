/*
 * Base activity that ties each page into app-wide services: onCreate registers it with AppCache
 * and a lifecycle observer, forces portrait unless the window is translucent or floating, and
 * lifecycle and memory events go on to an image-loading helper that is created lazily. Runtime
 * permission requests all pass through one private method and a single pending callback, which
 * onRequestPermissionsResult answers. Closing runs through cleanUp from both finish and onDestroy,
 * and the finished flag guards its one-time steps. Because isDestroyed also counts a finishing
 * page, isAlive and every isDestroyed check turn false as soon as finishing starts.
 */
package com.obvavex.base.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IntRange
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.startup.AppInitializer
import com.jaeger.library.StatusBarUtil
import com.obvavex.base.components.PermissionConstants
import com.obvavex.base.components.SoundManager
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.model.RequestCodes
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.ImageUrlHelper
import com.obvavex.base.util.OrientationUtil
import dialog.ConfirmDialog
import dialog.LoadingDialog
import dialog.StrongDialog
import imageloader.ImageLoader
import imageloader.PageState
import kotlinx.coroutines.CoroutineScope

abstract class BaseActivity : AppCompatActivity() {
    private var pageName: String? = null
    /**
     * When true and no page name is set, debug page tracking reports an empty name instead of the
     * class name.
     */
    private var hidePageName = false
    /**
     * 用于判断是否已经调用了finish方法。
     */
    private var finished = false

    /**
     * Stays null until getActivityHelper is first called; until then the lifecycle and memory
     * forwards below do nothing.
     */
    private var activityHelper: PageState? = null

    private var loadingDialog: LoadingDialog? = null
    /**
     * Captured at construction from the runtime class, so a subclass reports its own name, not
     * BaseActivity's.
     */
    private var className: String = javaClass.name
    /**
     * Created on first use, normally when onCreate adds it to the lifecycle; bindScope, scope and
     * registerDelegates all go through this same instance, which is built with the page class
     * name.
     */
    private val lifecycleObserver: DefaultLifecycleObserver by lazy {
        DefaultLifecycleObserver(getPageClassName())
    }

    /**
     * 申请权限
     * @param permissionArrays 申请的权限信息
     * @param showAlertDialog 为false且未记录过这组权限时，不申请而直接回调失败
     * @param alertMessage 不申请时的提示消息
     */
    private fun requestPermissions(permissionArrays: Array<String>, showAlertDialog: Boolean, alertMessage: String?, callback: ResultCallback<Boolean>?) {
        // isDestroyed here also covers a finishing page, so a request made during finish fails at
        // once without any system prompt.
        if (isDestroyed) {
            callback?.onResult(false)
            return
        }
        // Only permissions not yet granted are requested; e.g. asking for RECORD_AUDIO and CAMERA
        // with CAMERA already granted requests RECORD_AUDIO alone.
        val applyArray = java.util.ArrayList<String>()

        for (permission in permissionArrays) {
            val checkPermission: Boolean = ContextCompat.checkSelfPermission(
                AndroidUtils.application,
                permission
            ) == PackageManager.PERMISSION_GRANTED
            if (checkPermission == false) {
                applyArray.add(permission)
            }
        }

        if (applyArray.isNotEmpty()) {
            // The key is built from the still-missing permissions in order, so a partly granted
            // set reads a different flag than the full set.
            val key = "permissions_${ImageUrlHelper.join(applyArray, "&")}"
            if (showAlertDialog == false && PublicPrefs.getBoolean(key) == false) {
                callback?.onResult(false)
                if (!alertMessage.isNullOrBlank()) {
                    showToast(alertMessage)
                }
            } else {
                // Only one callback is held; a request started before the previous result arrives
                // replaces it, and the result goes to the newer caller.
                permissionCallback = callback
                ActivityCompat.requestPermissions(this, applyArray.toTypedArray(), RequestCodes.PERMISSION_REQUEST)
            }
        } else {
            //已经拥有全部权限
            callback?.onResult(true)
        }
    }

    private var permissionCallback: ResultCallback<Boolean>? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes go only to super.
        if (requestCode == RequestCodes.PERMISSION_REQUEST) {
            // A cancelled or interrupted request can deliver empty arrays; that and any length
            // mismatch count as denial.
            if (permissions.size != grantResults.size || grantResults.isEmpty()) {
                if (permissionCallback != null) {
                    permissionCallback!!.onResult(false)
                }
                return
            }

            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //有一个拒绝就是总的拒绝
                    if (permissionCallback != null) {
                        permissionCallback!!.onResult(false)
                    }
                    return
                }
            }

            if (permissionCallback != null) {
                permissionCallback!!.onResult(true)
            }
        }
    }

    /**
     * 申请摄像头权限
     * @param callback 回调
     * @param showAlertDialog 为false且未记录过该权限时，不申请而直接回调失败
     */
     fun requestCameraPermission(showAlertDialog: Boolean, callback: ResultCallback<Boolean>?) {
        val requiredPermission = arrayOf(Manifest.permission.CAMERA)
        requestPermissions(requiredPermission, showAlertDialog, null, callback)
    }

    fun requestAudioAndCameraPermissions(showAlertDialog: Boolean, callback: ResultCallback<Boolean>?) {
        val requiredPermissions = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        )
        requestPermissions(requiredPermissions, showAlertDialog, null, callback)
    }
    /**
     * Also covers pages destroyed without finish(), e.g. by the system, so cleanUp's one-time
     * steps and the AppCache removal still run here.
     */
    override fun onDestroy() {
        cleanUp()
        activityHelper?.onDestroy()
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()
        // Playback and pending image requests stop whenever the page leaves the foreground;
        // lastPauseTime records when that happened.
        SoundManager.stopPlayback()
        lastPauseTime = System.currentTimeMillis()
        activityHelper?.pauseRequests()
        if (HostConfig.isDebug()) {
            AppInitializer.onBackground(this)
        }
    }

    open fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        activityHelper?.resumeRequests()

        this.isPageTrackingEnabled()

        if (HostConfig.isDebug()) {
            // An explicit page name wins; otherwise the class name is used, or an empty string
            // when hidePageName is set. E.g. after setPageName(null) the class name is reported.
            var pageName =  if (!TextUtils.isEmpty(this.pageName)) this.pageName!! else (if (!hidePageName) javaClass.name else "") //开始页面跟踪
            AppInitializer.onPageStart(this, pageName)
        }
    }



    /**
     * One-shot: onActivityResult clears it before invoking it, so each stored callback sees at
     * most one result and may store a new one from inside.
     */
    private var resultCallback: ResultCallback<Triple<Int, Int, Intent?>>? = null
    /**
     * True from onCreate, onResume or a returned activity result until onStop or cleanUp;
     * isInteractive reads it to decide how back presses are handled.
     */
    private var resumed: Boolean = false
    private var lastPauseTime:Long = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Set before onResume arrives, so a page returning from another activity already counts as
        // interactive.
        resumed = true
        super.onActivityResult(requestCode, resultCode, data)
        val callback = resultCallback
        resultCallback = null
        callback?.onResult(Triple(requestCode, resultCode, data))
    }

    /**
     * Reached from finish (which onBackPressed goes through) and onDestroy. The finished flag makes onPreFinish, the
     * keyboard hide and the dialog release run once; removal from AppCache and clearing the
     * callback repeat on every call. Exceptions are swallowed so finishing always goes on.
     */
    private fun cleanUp() {
        try {
            if (!finished) {
                onPreFinish()
                hideKeyboard()
                loadingDialog?.let {
                    it.release()
                }
            }
            AppCache.removeActivity(this)
            resultCallback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set even when a step above threw, so the one-time steps are never retried.
        finished = true
        resumed = false
    }

    open fun onPreFinish() {}


    override fun finish() {
        cleanUp()
        // The observer hears of the finish after this page's own teardown and before the platform
        // starts finishing.
        lifecycleObserver.onFinish()
        super.finish()
    }

    override fun onBackPressed() {
        // Either way a page that closes goes through finish(), which does the cleanup and
        // notification once; a back callback that handles the press leaves the page as it is.
        if (isInteractive()) {
            super.onBackPressed()
        }else {
            finish()
        }
    }
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // fixOrientation is applied before super.onCreate for translucent or floating windows; the
        // portrait request below goes through the overridden setter, which skips those windows.
        if (OrientationUtil.isTranslucentOrFloating(this)) {
            OrientationUtil.fixOrientation(this)
        }
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        resumed = true
        // Registered here and removed in cleanUp, which both finish and onDestroy reach.
        AppCache.addActivity(this)
        OrientationUtil.prepare()
        lifecycle.addObserver(lifecycleObserver)
    }



    /**
     * 满足条件时不设置屏幕方向，设置时的异常直接忽略
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (OrientationUtil.isTranslucentOrFloating(this)) {
            return
        }

        try {
            super.setRequestedOrientation(requestedOrientation)
        } catch (e: Exception) {
        }

    }

    /**
     * The button label defaults to 确定; the callback receives null when StrongDialog invokes its
     * action.
     */
    fun showStrongDialog(ensure: String = "确定", content: CharSequence, cancelable: Boolean = true, callback: ResultCallback<Void>? = null) {
        StrongDialog(this, content, ensure, cancelable) {
            callback?.onResult(null)
        }.display()
    }

    fun showToast(message: String?) {
        // Suppressed once the page is destroyed or finishing, because isAlive uses the overridden
        // isDestroyed.
        if (message != null && isAlive) {
            AndroidUtils.showToast(message)
        }
    }

    fun checkStoragePermissions(requestPermissionAuto: Boolean = false, autoHideDialog: Boolean = true, callback: ResultCallback<Boolean>?) {
        // requestPermissionAuto feeds showAlertDialog; autoHideDialog decides whether the path
        // that skips the request shows the settings hint as a toast.
        val requiredPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        requestPermissions(requiredPermissions, requestPermissionAuto, if (autoHideDialog)"没有文件存储权限，请在设置中开启" else null, callback)
    }

    fun showLoadingDialog() {
        // One LoadingDialog is reused for the page's whole life and released by cleanUp.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.showLoading()
    }

    open fun setFullScreen() {
        // requestWindowFeature only takes effect before content is set, so call this before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * First child of the content frame, which is the root of the layout given to setContentView;
     * read it only after that call.
     */
    val contentView:View
    get() = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)

    /**
     * Pads the view's top by the status bar height, so it stands in for the bar.
     */
    fun applyStatusBarPadding(view: View) {
        // Adds to the existing top padding rather than replacing it, so each call adds again: top
        // 8 px with a 63 px bar gives 71, and a second call gives 134.
        view.setPadding(view.paddingLeft, view.paddingTop + AndroidUtils.getStatusBarHeight(), view.paddingRight, view.paddingBottom)
    }

    fun getActivityHelper() : PageState? {
        // Returns null for a finishing or destroyed page, so no new loader helper is created
        // there.
        if (isDestroyed || finished) {
            return null
        }

        if (activityHelper == null) {
            activityHelper = ImageLoader.with(this)
        }
        return activityHelper
    }


    /**
     * Set a transparent status bar
     *
     * @param imageView Pure-color pictures can be displayed
     * @param isDarkMode Light status bar font when true, black font when false
     */
    fun setStatusBarTransparent(imageView: View, isDarkMode: Boolean) {
        // Same as setStatusBarAlphaForView with alpha 0.
        StatusBarUtil.setTranslucentForImageView(this, 0, imageView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDarkMode) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }else {
                //设置状态栏黑色字体
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }


    /**
     * 设置状态栏透明度
     *
     * @param imageView 可以展示纯色的图片
     * @param alpha 透明度
     */
    fun setStatusBarAlphaForView(imageView: View,@IntRange(from = 0, to = 255) alpha: Int = 0, isDarkMode: Boolean = true) {
        // Below API 23 only the translucency is applied; above it, each branch assigns
        // systemUiVisibility outright, replacing any flags set before rather than adding to them.
        StatusBarUtil.setTranslucentForImageView(this, alpha, imageView)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDarkMode) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }else {
                //设置状态栏黑色字体
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color 颜色
     * @param statusBarAlpha 透明度
     */
    fun setStatusBarColor(color: Int, @IntRange(from = 0, to = 255) statusBarAlpha: Int = 0) {
        StatusBarUtil.setColor(this, color, statusBarAlpha)
    }

    fun showDialog(ensure: String, cancel: String, content: CharSequence, cancelable: Boolean, callback: ResultCallback<Boolean>?) {
        // DialogCallback turns the two buttons into true for confirm and false for cancel.
        ConfirmDialog(this, content, cancel, ensure, cancelable, DialogCallback(callback)).display()
    }

    class DialogCallback(private val callback: ResultCallback<Boolean>?) : ConfirmDialog.Callback() {
        override fun onCancel() {
            callback?.onResult(false)
        }

        override fun onConfirm() {
            callback?.onResult(true)
        }
    }

    /**
     * 给用户弹出的警示窗口
     */
    fun showConfirmDialog(content: CharSequence, callback: ResultCallback<Boolean>?) {
        showDialog("确定", "取消", content, true, callback)
    }

    fun showMessageDialog(content: CharSequence, callback: ResultCallback<Void>?) {
        showStrongDialog(
            content = content,
            callback = callback
        )
    }

    open fun hideKeyboard() {
        // The hide runs 100 ms later through CommUtil.postDelayed, so when cleanUp calls it during
        // finish it takes effect after finishing has begun.
        hideKeyboardDelayed(null, 100)
    }

    fun bindScope(scope: CoroutineScope) {
        lifecycleObserver.bindScope(scope)
    }

    val scope: CoroutineScope?
        get() = lifecycleObserver.currentScope()

    /**
     * 延迟关闭键盘操作
     */
    fun hideKeyboardDelayed(view: View?, delayMillis: Long) {
        // Zero runs now; any other delay reads currentFocus only when the posted block runs, not
        // at call time.
        if (delayMillis == 0L) {
            val inputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val focusView = currentFocus
            // Without a view, the focused view's window is used; nothing happens if no view has
            // focus or the input method is inactive.
            if (view == null && inputMethodManager.isActive && focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }else if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }else {
            CommUtil.postDelayed(delayMillis) {
                val inputMethodManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val focusView = currentFocus
                if (view == null && inputMethodManager.isActive && focusView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }else if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
            }
        }
    }

    /**
     * 检测界面是否还存在
     */
    val isAlive: Boolean
        get() = !isDestroyed

    fun getPageClassName(): String {
        return className
    }

    fun setPageName(name: String?) {
        pageName = name
    }

    fun isInteractive(): Boolean {
        // resumed is the only extra condition, since isDestroyed already includes isFinishing.
        return resumed && !isFinishing && !isDestroyed
    }

    fun dismissLoadingDialog() {
        // No-op before the first showLoadingDialog.
        if(loadingDialog != null) {
            loadingDialog?.hideLoading()
        }
    }

    /**
     * 正在结束的页面也视为已销毁
     */
    override fun isDestroyed(): Boolean {
        // Makes isAlive, getActivityHelper, registerDelegates and requestPermissions treat a
        // finishing page as gone.
        return super.isDestroyed() || super.isFinishing()
    }
    

    fun registerDelegate(permissionRequestCode: Int, delegate: PermissionConstants.Delegate) {
        // Single-code form of registerDelegates.
        registerDelegates(intArrayOf(permissionRequestCode), delegate)
    }

    fun registerDelegates(codes: IntArray, delegate: PermissionConstants.Delegate) {
        // Ignored once the page is finishing or destroyed.
        if (!isAlive) {
            return
        }

        lifecycleObserver.registerDelegates(codes, delegate)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        activityHelper?.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        activityHelper?.onTrimMemory(level)
    }

    override fun onStart() {
        super.onStart()
        // Forwards only after getActivityHelper has created the helper.
        activityHelper?.onStart()

    }

    override fun onStop() {
        super.onStop()
        activityHelper?.onStop()
        // Clearing this here means a back press on a stopped page goes straight to finish().
        resumed = false
    }
}
