/*
 * Robolectric tests of the app update flow: offering a version, the optional-update dialog, the
 * download it enqueues through the system DownloadManager, the install or browser fallback when
 * that download completes with full or partial bytes, and the rollback backup of the installed
 * APK.
 */
package com.obvavex.base

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.CursorWrapper
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obvavex.base.activity.PhotoPreviewActivity
import com.obvavex.base.components.AppUpdateManager
import com.obvavex.base.model.entity.AppVersion
import media.storage.MediaFileManager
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDownloadManager
import java.io.File
import java.time.Duration

/** The stand-in DownloadManager answers sizes only through getLong; the app reads them with getInt. */
@Implements(DownloadManager::class)
class SizedDownloadManagerShadow : ShadowDownloadManager() {
    @Implementation
    override fun query(query: DownloadManager.Query): Cursor = object : CursorWrapper(super.query(query)) {
        // Status keeps its own getInt; every other column goes through getLong and is narrowed, so
        // a size above Int.MAX_VALUE would wrap.
        override fun getInt(columnIndex: Int) =
            if (columnIndex == getColumnIndex(DownloadManager.COLUMN_STATUS)) super.getInt(columnIndex) else getLong(columnIndex).toInt()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SizedDownloadManagerShadow::class])
class AppUpdateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val downloads get() = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /** Saves the version as the server's answer would, and drops what the manager kept from an earlier test's app. */
    private fun offer(version: AppVersion) {
        version.saveToLocal()
        // Reflection sets each private field on the object instance itself; renaming either field
        // makes getDeclaredField throw and breaks every test that calls offer.
        for (field in listOf("cachedVersion", "downloadReceiver")) {
            AppUpdateManager::class.java.getDeclaredField(field).apply { isAccessible = true }.set(AppUpdateManager, null)
        }
    }

    private fun page(): PhotoPreviewActivity {
        return Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup().get()
    }

    @Test
    fun optionalUpdateDialogStartsDownload() {
        val activity = page()
        offer(AppVersion("1.1.4", "https://dl.app.example/a.apk"))
        // Offering 1.1.4 produces no dialog, while the 1.2.0 offer that follows does.
        AppUpdateManager.checkOptionalUpdate()
        assertNull(ShadowDialog.getLatestDialog())

        offer(AppVersion("1.2.0", "https://dl.app.example/app-1.2.0.apk"))
        // Disabling the dialog suppresses it even for an offered version, and re-enabling lets the
        // same check show it.
        AppUpdateManager.setUpdateDialogDisabled(true)
        AppUpdateManager.checkOptionalUpdate()
        assertNull(ShadowDialog.getLatestDialog())
        AppUpdateManager.setUpdateDialogDisabled(false)
        AppUpdateManager.checkOptionalUpdate()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 v1.2.0", dialog.findViewById<TextView>(R.id.tvContent).text)
        dialog.findViewById<View>(R.id.btnEnsure).performClick()

        // Clicking update stores the download id on the saved version, which the test then uses to
        // find the enqueued request.
        val saved = AppVersion.getLastVersion()!!
        val request = shadowOf(shadowOf(downloads).getRequest(saved.downloadId))
        // The title is a fixed prefix followed by v and the version, and the file is named after
        // the version alone, e.g. download/1.2.0.apk.
        assertEquals("示例应用v1.2.0", request.title)
        assertEquals("https://dl.app.example/app-1.2.0.apk", request.uri.toString())
        assertTrue(request.destination.path!!.endsWith("download/1.2.0.apk"))
        assertTrue(AppUpdateManager.isDownloadInProgress())
        assertEquals("正在下载APP，请在系统通知栏查看进度...", latestToastText())
        // An optional update leaves the page open.
        assertFalse(activity.isFinishing)
    }

    private fun completeDownload(total: Long, soFar: Long): Intent? {
        val activity = page()
        // the system's ids start at 1, the stand-in's at 0
        downloads.enqueue(DownloadManager.Request(android.net.Uri.parse("https://dl.app.example/other")))
        val version = AppVersion("1.3.0", "https://dl.app.example/app-1.3.0.apk").also { offer(it) }
        AppUpdateManager.startDownload(version)
        val request = shadowOf(shadowOf(downloads).getRequest(AppVersion.getLastVersion()!!.downloadId))
        request.status = DownloadManager.STATUS_SUCCESSFUL
        request.totalSize = total
        request.bytesSoFar = soFar
        // Clears earlier starts so the returned intent comes from the completion handling.
        shadowOf(activity).clearNextStartedActivities()
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Gives main-thread work posted by the receiver up to a second to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // The intent may be started from the application or from the page, so both are checked.
        return shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
    }

    @Test
    fun completedDownloadWithinToleranceInstalls() {
        // 901 of 1000 bytes passes, while 900 in the next test does not, so exactly 90 percent is
        // not enough.
        val install = completeDownload(total = 1000, soFar = 901)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun incompleteDownloadOpensBrowser() {
        val browser = completeDownload(total = 1000, soFar = 900)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://dl.app.example/app-1.3.0.apk", browser.dataString)
        // Falling back to the browser also ends the in-progress state.
        assertFalse(AppUpdateManager.isDownloadInProgress())
    }

    @Test
    fun betaTargetBacksUpInstalledApk() {
        val apk = File(app.cacheDir, "installed.apk").apply { writeText("apk") }
        // Points the package's sourceDir at a small file, so the backup copies known content.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.sourceDir = apk.path
        val backupDir = MediaFileManager.getStorageSubDir("backup")!!
        MediaFileManager.backupApkForRollback("2.3.0")
        waitFor(2) { true }
        // A plain release version such as 2.3.0 makes no backup.
        assertFalse(File(backupDir, "rollback_2.3.0.apk").exists())
        MediaFileManager.backupApkForRollback("2.3.0.beta")
        // A beta version is backed up under its name without the .beta suffix: 2.3.0.beta yields
        // rollback_2.3.0.apk.
        waitFor { File(backupDir, "rollback_2.3.0.apk").exists() }
        assertEquals("apk", File(backupDir, "rollback_2.3.0.apk").readText())
    }
}
