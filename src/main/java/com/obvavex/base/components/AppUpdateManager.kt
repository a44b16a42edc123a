/*
 * Downloads a newer APK with the system DownloadManager, installs it once the download finishes,
 * and opens the download URL in a browser when that path fails. Version data sits in a
 * soft-reference cache that is reloaded from AppVersion.getLastVersion() whenever it is empty. The
 * downloadId stored on that version links startDownload, the completion receiver,
 * installCompletedDownload and isDownloadInProgress. startDownload registers one receiver for
 * ACTION_DOWNLOAD_COMPLETE, and reset unregisters it. reset can also clear the cached version
 * state.
 */
package com.obvavex.base.components

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.entity.AppVersion
import com.obvavex.base.util.CommUtil
import java.lang.ref.SoftReference
import media.storage.MediaFileManager
import dialog.InstallDialog

/**
 * APP 更新
 */
object AppUpdateManager {
    /**
     * 缓存的版本信息
     */
    private var cachedVersion: SoftReference<AppVersion>? = null
    /**
     * When true, checkOptionalUpdate returns at once and showUpdateDialog goes straight to the
     * callback with null.
     */
    private var updateDialogDisabled = false
    /**
     * Holds at most one receiver. reset unregisters it and sets this to null, so each registration
     * is paired with one unregister.
     */
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Reacts to any download-complete broadcast. The download it checks is the cached version's
     * downloadId, not the id carried by the intent.
     */
    class DownloadCompleteReceiver(private val version: AppVersion) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if(intent?.action == android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                // False covers a missing version or id, an unfinished or incomplete download, and
                // a query failure. In each case state is reset and the browser fallback uses the
                // URL captured when the receiver was built.
                if(!installCompletedDownload()) {
                    reset()
                    openInBrowser(version.downloadUrl)
                }
            }
        }
    }

    /**
     * getUriForDownloadedFile can yield null; installApk then only resets.
     */
    private fun installFromDownload(downloadManager: android.app.DownloadManager, version: AppVersion) {
        val uri = downloadManager.getUriForDownloadedFile(version.downloadId)
        installApk(uri)
    }

    private fun installApk(uri: Uri?) {
        if (uri != null) {
            try {
                // 创建安装 Intent
                val intent = Intent().apply {
                    action = Intent.ACTION_VIEW
                    // Needed because the installer is started from the application context, not
                    // from an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        // Lets the package installer read the content URI on Android N and later.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    setDataAndType(uri, "application/vnd.android.package-archive")
                }

                // 启动安装
                AndroidUtils.application.startActivity(intent)
            } catch (e: Exception) {
                // 安装失败时忽略
            }finally {
                // Unregisters the receiver but keeps the cached version, whether or not the
                // installer started.
                reset(false)
            }
        } else {
            reset(false)
        }
    }

    /**
     * getColumnIndex may return -1. This annotation only silences lint about that.
     */
    @SuppressLint("Range")
    private fun installCompletedDownload(): Boolean {
        val downloadManager = AndroidUtils.application.getSystemService(Context.DOWNLOAD_SERVICE) as? android.app.DownloadManager
        val version = getCachedVersion()?.get() ?: return false
        // Without a DownloadManager or a positive id there is nothing to install.
        if (downloadManager == null || version.downloadId <= 0) return false
        return try {
            var downloadSuccessful = false
            var totalSize = 0
            var downloadSize = 0
            downloadManager.query(android.app.DownloadManager.Query().setFilterById(version.downloadId))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    downloadSuccessful = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)) == android.app.DownloadManager.STATUS_SUCCESSFUL
                    totalSize = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    downloadSize = cursor.getInt(cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                }
            }
            // The byte gap must be 0 to 99. For example, total 5000000 and downloaded 4999950 give
            // 50, which passes; downloaded greater than total gives a negative gap, which fails.
            if (downloadSuccessful && (totalSize - downloadSize) in 0..<100) {
                MediaFileManager.backupApkForRollback(version.versionName)
                // Returns true before the install runs; installation happens 1000 ms later on the
                // posted task.
                CommUtil.postDelayed(1000) { installFromDownload(downloadManager, version) }
                true
            } else false
        } catch (e: Exception) {
            // A failed query also clears the cached version before reporting false.
            reset(); false
        }
    }

    // 显示更新对话框
    private fun showUpdateDialog(forceUpdate: Boolean, version: AppVersion, resultCallback: ResultCallback<Void>?) {
        if (!updateDialogDisabled) {
            // The dialog gets the callback, and the return skips the null callback below.
            AndroidUtils.getCurrentActivity()?.takeIf { it.isAlive }?.also {
                InstallDialog(AndroidUtils.getCurrentActivity()!!, version, resultCallback).show(forceUpdate)
                return
            }
        }
        resultCallback?.onResult(null)
    }

    private fun openInBrowser(url: String) {
        try {
            // Only strings starting with "http", including "https", are opened; anything else is
            // ignored silently.
            if (url.startsWith("http")) {// 打开浏览器安装
                AndroidUtils.getCurrentActivity()?.startActivity(Intent().apply {
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(url)
                })
            }
        } catch (_: Exception) {  }
    }

    // region 公共方法

    fun checkOptionalUpdate() {
        if(updateDialogDisabled) return
        val version = getCachedVersion()?.get()
        if(version != null && version.needOptionalUpdate()) showUpdateDialog(false, version, null)
    }

    fun reset(includeCache: Boolean = true) {
        // Leaves versionEnable true on the cached version after clearing it.
        if (includeCache) getCachedVersion()?.get()?.let { it.clear(); it.versionEnable=true }
        downloadReceiver?.let { AndroidUtils.application.unregisterReceiver(it); downloadReceiver = null }
    }

    /**开始下载最新APP*/
    fun startDownload(version: AppVersion) {
        try {
            // If a download with the cached id has already completed, that file is installed
            // instead of downloading again.
            if (installCompletedDownload()) return
            MediaFileManager.getStorageFile(version.versionName + ".apk", "download")?.let { apkFile ->
                if (apkFile.exists()) apkFile.delete()
                android.app.DownloadManager.Request(Uri.parse(version.downloadUrl)).apply {
                    setTitle("示例应用v${version.versionName}")
                    setDescription("正在下载...")
                    setDestinationUri(MediaFileManager.getUriForFile(apkFile))
                    setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                }.run {

                    val downloadManager = AndroidUtils.application.getSystemService(Context.DOWNLOAD_SERVICE) as? android.app.DownloadManager
                    // -1 when no DownloadManager is available; in that case no id is stored and no
                    // receiver is registered.
                    val downloadId = downloadManager?.enqueue(this) ?: -1L
                    if(downloadId >= 0) {
                        version.downloadId = downloadId
                        version.saveToLocal()

                        // Clears the soft reference so the next getCachedVersion call reloads
                        // through AppVersion.getLastVersion().
                        getCachedVersion()?.clear()

                        // An existing receiver is reused, but registerReceiver runs on every
                        // successful enqueue.
                        if(downloadReceiver == null) downloadReceiver = DownloadCompleteReceiver(version)
                        AndroidUtils.application.registerReceiver(downloadReceiver, IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                        (AndroidUtils.getCurrentActivity())?.showToast("正在下载APP，请在系统通知栏查看进度...")
                    }
                }
            }
        } catch (_: Exception) {
            // Any failure while preparing or enqueuing releases the receiver and cache, then falls
            // back to the browser.
            reset() // 下载异常释放资源
            openInBrowser(version.downloadUrl)
        }
    }

    /**获取版本信息*/
    fun getCachedVersion(): SoftReference<AppVersion>? {
        // Reloads only when the reference is absent or collected. If getLastVersion returns null,
        // the old, possibly empty reference or null is returned.
        if(cachedVersion?.get() == null) {
            val lastVersion = AppVersion.getLastVersion()
            if(lastVersion != null) {
                cachedVersion = SoftReference(lastVersion)
            }
        }
        return cachedVersion
    }

    /**更新是否正在下载*/
    @SuppressLint("Range")
    fun isDownloadInProgress(): Boolean {
        val version = getCachedVersion()?.get()
        val downloadManager = AndroidUtils.application.getSystemService(Context.DOWNLOAD_SERVICE) as? android.app.DownloadManager ?: return false
        val downloadId = version?.downloadId ?: -1L
        // A missing version maps to -1, which counts as not downloading.
        if (downloadId < 0) return false

        downloadManager.query(android.app.DownloadManager.Query().setFilterById(downloadId))?.use {
            if (it.moveToFirst()) {
                // Falls back to column 0 when the status column is absent.
                val status = it.getInt(if(it.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)>=0) it.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS) else 0)
                // Pending, running and paused all count as in progress.
                return status != android.app.DownloadManager.STATUS_FAILED && status != android.app.DownloadManager.STATUS_SUCCESSFUL
            }
        }
        return false
    }

    /**设置是否禁用更新对话框*/
    fun setUpdateDialogDisabled(disabled: Boolean) {
        updateDialogDisabled = disabled
    }

    // endregion
}
