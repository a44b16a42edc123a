/*
 * Runs app start-up. It sets a per-process WebView data directory suffix and, once privacy consent
 * is stored, registers the API client key and initializes Umeng analytics and Bugly crash
 * reporting. It also resolves and caches the distribution channel, counts today's cold starts and
 * keeps a small page-tracking state made of a name and a tracked flag. Stored session action
 * models are cleared when the access token fails a validity check.
 */
package app.startup

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView
import com.obvavex.base.app.AppCache
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.PublicPrefs
import com.obvavex.base.model.SessionPrefs
import com.obvavex.base.util.ImageUrlHelper
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.Locale
import model.ApiRegistry
import model.ClientKey

internal object AppInitializer {
    private var channel = ""
    private var pageTracked = false
    private var pageName = ""

    fun initialize() {
        setWebViewDataSuffix()
        // The SDKs start here only if consent was already stored. Otherwise they start only when
        // initSdks is called from elsewhere.
        if (PublicPrefs.isAgreedUserPrivacy()) initSdks(AppCache.application)
    }

    private fun setWebViewDataSuffix() {
        // Application.getProcessName needs API 28. Giving each process its own suffix keeps
        // WebView data directories apart, and this has to happen before any WebView is created in
        // the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            WebView.setDataDirectorySuffix(processName)
        }
    }

    /**
     * SDK初始化
     */
    fun initSdks(context: Context) {
        ApiRegistry.register(
            ClientKey("YOUR_CLIENT_KEY"),
        )

        UMConfigure.init(
            context,
            "YOUR_UMENG_APP_KEY",
            getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE, null
        )

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

        // Umeng logging, like Bugly debug mode below, is on only when HostConfig is not release.
        UMConfigure.setLogEnabled(!HostConfig.isRelease())

    // 腾讯bugly
    val strategy = CrashReport.UserStrategy(context)
    strategy.setAppChannel(getChannel())
    strategy.setAppVersion("1.1.4")
    strategy.setDeviceID(PublicPrefs.getDeviceUuid());

    // 上报厂商
    strategy.setDeviceModel(Build.BRAND.lowercase(Locale.getDefault()))
    CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", !HostConfig.isRelease(), strategy)

    BuglyLog.setCache(1024 * 30)

    // The stored count for today is incremented, saved back and attached to crash reports, so a
    // third start today stores and reports 3.
    val openTimes: Int = PublicPrefs.getTodayTimes("DataCollection_appOpenTimes") + 1
    PublicPrefs.setTodayTimes("DataCollection_appOpenTimes", openTimes)
    CrashReport.putUserData(AndroidUtils.application, "今天冷启动次数", "$openTimes")
    }

    /**
     * Clearing the flag first makes trackPage skip its same-name check, so even a repeated name is
     * tracked again.
     */
    fun onPageStart(context: Context, name: String) {
        pageName = name
        pageTracked = false
        trackPage(context, name)
    }

    fun onBackground(context: Context) {
        resetPendingPage(context)
    }

    private fun resetPendingPage(context: Context) {
        // Only the tracked flag is cleared, and pageName is kept.
        if (pageTracked && pageName.isNotBlank()) pageTracked = false
    }

    fun getChannel(): String {
        // The lookup order is the in-memory value, then the stored preference, then UMENG_CHANNEL
        // manifest meta-data, then the literal default, and the result is cached for later calls.
        if (channel.isBlank()) {
            var value = PublicPrefs.getChannel()
            // Falls back to the UMENG_CHANNEL manifest meta-data
            if (value.isBlank()) {
                val context = AppCache.application
                val appInfo = context.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                value = appInfo?.metaData?.getString("UMENG_CHANNEL") ?: "offical"
            }
            channel = value
            // The preference is written only when it was blank, so a stored channel is never
            // overwritten.
            if (PublicPrefs.getChannel().isBlank()) PublicPrefs.setChannel(channel)
        }
            return channel
    }

    fun trackPage(context: Context, name: String) {
        // While a page is tracked, the same name again is a no-op, and a different name resets the
        // pending page first.
        if (pageTracked) {
            if (name == pageName) return
            resetPendingPage(context)
        }
        // A blank name leaves tracking off and keeps the previous pageName.
        if (name.isBlank()) return
        pageTracked = true
        pageName = name
    }

    fun checkUserSession() {
        SessionPrefs.actionModels
        // Saved action models are discarded whenever ImageUrlHelper.isValid rejects the access
        // token.
        if (!ImageUrlHelper.isValid(SessionPrefs.accessToken)) SessionPrefs.actionModels = null
    }

    fun printError(t: Throwable) {
        t.printStackTrace()
    }

    fun logDebug(type: String, message: String) {
    }
}
