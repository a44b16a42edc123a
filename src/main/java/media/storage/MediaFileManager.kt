/*
 * Finds app-specific and DCIM locations for files, writes bitmaps or downloaded bytes into files
 * or content URIs, saves images to the system gallery through MediaStore, and backs up the
 * installed APK. Directory paths are read once, when the object is initialised, and every method
 * shares them. saveImageToMediaStore is the main flow: it deletes any matching gallery row and
 * inserts a new one. It then produces the image on an Rx Single by compressing a bitmap,
 * downloading, copying a local file or loading through Glide, and deletes the row again unless the
 * result is true. backupApkForRollback hands the copy of the installed package to a worker task.
 */
package media.storage

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.R
import com.obvavex.base.library.AndroidUtils
import com.obvavex.base.library.Cancellable
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.HostConfig
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.ImageUrlHelper
import com.obvavex.base.util.WatermarkUtil
import com.obvavex.base.util.file.GenericFileProvider
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.SchedulerTransformer
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * 外部存储文件管理
 */
object MediaFileManager {

    private val cacheDirPath: String = AndroidUtils.application.cacheDir.path
    private val filesDirPath: String? = AndroidUtils.application.filesDir?.path
    private val externalCacheDirPath: String? = AndroidUtils.application.externalCacheDir?.path

    private val externalFilesDirPath: String? = AndroidUtils.application.getExternalFilesDir(null)?.path
    /**
     * Prefers the app's external files directory and falls back to the internal files directory;
     * it is null only when both are unavailable, and then every storage lookup below returns null.
     */
    private var storageRootPath: String? = externalFilesDirPath ?: filesDirPath
    /**
     * Public DCIM directory; getDcimFile places files in an app-named folder under it.
     */
    private val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
    private val nimPath = storageRootPath?.run { if (isNotEmpty()) "$this/nim" else null }

    fun getCacheDirPath(): String {
        return cacheDirPath
    }

    /**
     * 获得外部存储下的子目录
     * @param fileType 文件类型
     * @return File
     */
    fun getStorageSubDir(fileType: String): File? {
        val rootPath = storageRootPath

        // A null or blank root yields null, and so does any exception while building or creating
        // the directory.
        if (!rootPath.isNullOrBlank()) {
            return try {
                File(rootPath, fileType).apply {
                    if (!this.exists()) {
                        mkdirs()
                        mkdir()
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        return null
    }

    /**
     * 获得文件到外部存储
     * @param filename
     * @param fileType 文件类型
     * @param create File不存在时需要创建
     * @return File
     */
    fun getStorageFile(filename: String, fileType: String, create: Boolean = false): File? {
        // Only the last path segment is kept, so "a/b/c.jpg" becomes "c.jpg" and the file always
        // sits directly in the fileType folder.
        val innerFilename: String = if (filename.contains('/')) {
            filename.substring(filename.lastIndexOf('/') + 1)
        } else {
            filename
        }

        val externalRoot = storageRootPath
        if (externalRoot.isNullOrEmpty()) return null

        try {
            val fileDir = File(externalRoot, fileType).apply {
                if (!this.exists()) {
                    mkdirs()
                }
            }
            val output = File(fileDir, innerFilename)
            // Without create the File is returned whether or not it exists, so callers must check
            // existence themselves.
            if (create) {
                if (!output.exists()) {
                    output.createNewFile()
                }
            }
            return output
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * 去掉路径中的file://前缀
     */
    fun stripFileScheme(path: String): String {
        return if (path.startsWith("file://")) {
            path.replace("file://", "")
        } else {
            path
        }
    }

    /**
     * 获取dcim文件
     */
    fun getDcimFile(filename: String, create: Boolean = true): File? {
        // The folder is named after the app_name string resource. The result is null only when the
        // file is missing and creating it throws.
        val dcimRootPath = File(dcimPath, AndroidUtils.getString(R.string.app_name))
        if (!dcimRootPath.exists()) {
            dcimRootPath.mkdirs()
        }
        val output = File(dcimRootPath, filename)
        if (!output.exists() && create) {
            try {
                output.createNewFile()
            } catch (ex: Exception) {
                return null
            }
        }
        return output
    }

    /**
     * Bitmap保存到file中
     */
    fun compressBitmapTo(bitmap: Bitmap?, file: File? = null, uri: Uri? = null, quality: Int = 80,
                         format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): Boolean {
        // Returns true only when Bitmap.compress succeeds; a null bitmap or no resolvable output
        // stream gives false.
        if (bitmap == null) return false
        var res = false
        try {
            var dst: OutputStream? = null
            // Target precedence: uri first, then file, then a new timestamped JPEG in the "photo"
            // storage folder.
            if (uri != null) {
                dst = AndroidUtils.application.contentResolver.openOutputStream(uri)
            } else if (file != null) {
                if (!file.parentFile.exists()) {
                    file.parentFile.mkdirs()

                }
                dst = FileOutputStream(file)

            } else {
                val filename = "IMG_" + System.currentTimeMillis() + ".jpg"
                val fp = getStorageFile(filename, "photo", true)

                if (fp != null) {
                    dst = FileOutputStream(fp)
                }
            }

            if (dst != null) {
                // use closes the stream after compressing, even if compress throws.
                dst.use {
                    res = bitmap.compress(format, quality, it)
                    it.flush()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }


    /**
     * 保存图片到系统相册
     * addWatermark:是否加水印
     *
     */
    fun saveImageToMediaStore(
        url: String? = null,
        bitmap: Bitmap? = null,
        addWatermark: Boolean = false,
        callback: ResultCallback<Boolean>? = null
    ): Disposable? {
        // At least one usable source is needed: a non-blank url, or a bitmap that is not recycled.
        if (url.isNullOrBlank() && (bitmap == null || bitmap.isRecycled)) {
            callback?.onResult(false)
            return null
        }
        // 10及以上按relative_path存储，以下按_data路径存储
        // 先判断相册内是否存在，存在则覆盖
        val q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        // The display name is the url's last path segment, so "a/b/c.png" gives "c.png"; for a
        // bitmap it is a timestamped JPEG name.
        val fileName = when {
            url.isNullOrBlank() -> "IMG_" + System.currentTimeMillis() + ".jpg"
            else -> url?.let { it.substring(it.lastIndexOf('/') + 1) } ?: ""
        }

        // Android 10 and above write to the primary external volume; older systems use the general
        // external volume.
        val collection = MediaStore.Images.Media.getContentUri(
            if (q) MediaStore.VOLUME_EXTERNAL_PRIMARY
            else MediaStore.VOLUME_EXTERNAL
        )

        // The third column locates the image: a relative path on Android 10 and above, an absolute
        // file path below.
        val projection = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
            if (q) MediaStore.Images.Media.RELATIVE_PATH
            else MediaStore.Images.Media.DATA)

        // Each value lines up with the projection column of the same index. Together they serve as
        // the duplicate query arguments and as the values of the new row.
        val selectionArgs = arrayOf(fileName, ImageUrlHelper.getMimeType(fileName),
            if (q) "${Environment.DIRECTORY_DCIM}/${AndroidUtils.getString(R.string.app_name)}"
            else getDcimFile(fileName)?.absolutePath ?: "")

        // 判断是否存在此文件
        var selection = ""
        // Builds "col0 = ? and col1 = ? and col2 = ?" from the three projection columns, so only a
        // row matching name, MIME type and location counts as the same image.
        projection.forEachIndexed { index, _ ->
            if (index != 0) selection += " and "
            selection += "${projection[index]} = ?"
        }
        val query =
            AndroidUtils.application.contentResolver.query(collection, projection, selection, selectionArgs, null)
        if (query != null && query.moveToFirst()) {
            // 存在先删除
            AndroidUtils.application.contentResolver.delete(collection, selection, selectionArgs)
        }
        query?.close()

        // 开始存入
        val contentValues = ContentValues().apply {
            // Copies the three column/value pairs from projection and selectionArgs into the new
            // row.
            for (index in projection.indices) {
                put(projection[index], selectionArgs[index])
            }
        }

        // The row is inserted before any image data exists; the subscriber below deletes it if
        // producing the image fails.
        val imageUri = AndroidUtils.application.contentResolver.insert(collection, contentValues)
        if (imageUri == null) {
            callback?.onResult(false)
            return null
        }

        val isNetwork = ImageUrlHelper.isNetworkUrl(url)
        val isAsset = ImageUrlHelper.isAssetUrl(url)
        // 开始下载
        return Single.create<Boolean> {
            // A supplied bitmap wins over the url; it is watermarked only when asked and
            // compressed into the new row.
            if (bitmap != null) {
                val addWatermarkBitmap = if (addWatermark) WatermarkUtil.addWatermark(bitmap) else bitmap
                it.onSuccess(compressBitmapTo(addWatermarkBitmap, uri = imageUri))
            } else if (ImageUrlHelper.isLocalFile(url)) {
                // A url that counts as both local and network is streamed straight into the
                // inserted row.
                if (isNetwork) it.onSuccess(downloadTo(url!!, null, imageUri))
                else if (!isAsset) {
                    // Other local, non-asset files are copied, overwriting, into the app's DCIM
                    // folder rather than into the inserted row. Success means the copied file
                    // exists.
                    val copied = getDcimFile(fileName)?.let { dcimFile ->
                        File(stripFileScheme(url ?: "")).copyTo(dcimFile, true)
                    }
                    it.onSuccess(copied != null && copied.exists())
                }
                else it.onSuccess(false)
            } else if (isNetwork || isAsset) {
                // Glide loading needs the current activity's helper; network urls ask for a
                // 90-quality compressed variant, while asset urls load as they are.
                AndroidUtils.getCurrentActivity()?.getActivityHelper()?.let { activityHelper ->
                    activityHelper.asBitmap().load(
                        // 网络图片下载到本地压缩至质量90%
                        if (isNetwork) ImageUrlHelper.getCompressedUrl(url, quality = 90)
                        else url
                    ).into(
                        object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // A recycled bitmap from Glide gives false rather than an attempt
                                // to compress it.
                                val result = if (!resource.isRecycled) {
                                    val watermarked = if (addWatermark) WatermarkUtil.addWatermark(resource) else resource
                                    compressBitmapTo(watermarked, uri = imageUri)
                                } else false
                                it.onSuccess(result)
                            }

                            override fun onLoadFailed(drawable: Drawable?) {
                                it.onSuccess(false)
                            }

                        }
                    )
                } ?: kotlin.run {
                    // With no current activity there is nothing to load through, so the save
                    // reports false.
                    it.onSuccess(false)
                }
            } else it.onSuccess(false)
        }.compose(SchedulerTransformer()).subscribe({
            // Errors reach the callback as false, so it only ever sees a result, never the
            // throwable. A failed save removes the row inserted for it.
            if (it != true) AndroidUtils.application.contentResolver.delete(imageUri, null, null)
            notifyResult(callback, it)
        }, {
            // An error path also removes the inserted row before the callback hears false.
            AndroidUtils.application.contentResolver.delete(imageUri, null, null)
            notifyError(callback, it)
        })
    }

    /**
     * Saves an image url or a bitmap to the album through saveImageToMediaStore, which does the
     * work on a worker thread and answers on the main thread. async tells whether the caller is
     * on the main thread (true) or already on a worker (false); the save is the same either way.
     */
    fun saveImage(
        url: String? = null,
        bitmap: Bitmap? = null,
        async: Boolean = true,
        callback: ResultCallback<Boolean>? = null
    ): Disposable? = saveImageToMediaStore(url = url, bitmap = bitmap, callback = callback)

    private fun notifyResult(callback: ResultCallback<Boolean>?, result: Boolean?) {
        callback?.onResult(result)
    }

    /**
     * The throwable is not passed on; callbacks only ever receive false on error.
     */
    private fun notifyError(callback: ResultCallback<Boolean>?, error: Throwable?) {
        callback?.onResult(false)
    }

    fun getUriForFile(file: File, useFileProvider: Boolean = false): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && useFileProvider) {
            // 7.0及以上通过FileProvider生成Uri
            GenericFileProvider.getUriForFile(file)
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * url存储到file,或 uri
     */
    private fun downloadTo(url: String, file: File? = null, uri: Uri? = null): Boolean {
        try {
            // A file target takes precedence over a uri; with neither, the method returns false
            // without reading the url.
            val output: OutputStream? = if (file != null) {
                FileOutputStream(file)
            } else if (uri != null) {
                AndroidUtils.application.contentResolver.openOutputStream(uri)
            } else null
            if (output == null) return false

            val inputStream = if (url.startsWith("assets://")) {
                // 从asset读取
                val fileName = url.replace("assets://", "")
                with(AndroidUtils.application.assets) {
                    openFd(fileName).createInputStream()
                }
            } else {
                val client = OkHttpClient()
                val request = Request.Builder()
                    .url(url)
                    .build()
                // The request runs synchronously, so this must run off the main thread; a
                // non-success status throws and ends in the catch below.
                val response = client.newCall(request).execute()
                if (!response.isSuccessful) throw IOException("HTTP " + response.code)
                response.body!!.byteStream()

            }

            val input = BufferedInputStream(inputStream)
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            val data = ByteArray(1024)
            var count = input.read(data)

            while (count != -1) {
                output.write(data, 0, count)
                count = input.read(data)
            }
            output.flush()
            output.close()
            input.close()
            return true
        } catch (e: Exception) {
            // Any failure returns false; only a file target is deleted, and a uri target is left
            // for the caller to remove.
            e.printStackTrace()
            // 失败删除文件
            file?.delete()
        }
        return false
    }

    // 升级到beta版本时，备份当前安装的apk用于回滚
    fun backupApkForRollback(newVersion: String) {
        // Runs only when the installed build is not beta and the new version ends in ".beta".
        if (!HostConfig.isBetaVersion() && newVersion.endsWith(".beta")) {
            // A version "N.beta" produces the name "rollback_N.apk".
            val backupName = "rollback_${newVersion.split(".beta")[0]}.apk"
            getStorageSubDir("backup")?.let { backupRootDir ->
                val backupDestinationFile = File(backupRootDir, backupName)
                if (!backupDestinationFile.exists()) {
                    // The copy is queued only when no backup with this name exists yet.
                    CommUtil.runOnWorkThread(ApkBackupTask(backupRootDir, backupDestinationFile))
                }

            }
        }
    }

    /**
     * Worker task passed to CommUtil.runOnWorkThread; doInBackground performs the copy and
     * onSuccess does nothing.
     */
    class ApkBackupTask(private val backupDir: File, private val backupFile: File) : Cancellable<Unit> {

        override fun onSuccess(data: Unit) {

        }

        override fun doInBackground() {
            copyInstalledApk()
        }

        fun copyInstalledApk() {
            try {
                // Deleting the whole backup folder first leaves at most one rollback APK on disk.
                backupDir.deleteRecursively()
                val appInfo = AndroidUtils.application.packageManager.getApplicationInfo(
                    AndroidUtils.application.packageName, 0)
                // sourceDir is the installed APK path; Kotlin's copyTo recreates the deleted
                // parent folder, and any failure is silently ignored.
                File(appInfo.sourceDir).copyTo(backupFile)
            } catch (e: Exception) {
            }
        }
    }
}
