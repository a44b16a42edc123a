/*
 * Checks how images are saved to the media store, where files are placed and how they are
 * compressed, how watermarks are applied, and how the photo preview behaves, all under
 * Robolectric. A FakeMediaProvider registered under the "media" authority acts as the system media
 * store, and a MockWebServer serves the images that are downloaded. The save helper turns
 * MediaFileManager's asynchronous callback into a return value by pumping the main looper until
 * the callback fires. The preview tests start PhotoPreviewActivity from an intent carrying urls,
 * index and ratios, then drive its pager, sheets and PhotoView with clicks and synthetic touch
 * streams.
 */
package com.obvavex.base

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chrisbanes.photoview.PhotoView
import com.obvavex.base.activity.PhotoPreviewActivity
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.WatermarkUtil
import media.storage.MediaFileManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    /**
     * A getter rather than a stored value, so it asks Robolectric for the current application each
     * time it is read.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Blocks until MediaFileManager reports through ResultCallback: the callback sets result, and
     * waitFor idles the main looper until it is set or throws "timed out" after ten seconds. All
     * arguments default to empty, which is the case the first save below relies on.
     */
    private fun save(url: String? = null, bitmap: Bitmap? = null, watermark: Boolean = false): Boolean? {
        var result: Boolean? = null
        MediaFileManager.saveImageToMediaStore(url, bitmap, watermark, ResultCallback { result = it })
        waitFor { result != null }
        return result
    }

    @Test
    fun savesBitmapFileAndUrlAsMediaStoreRows() {
        // MediaStore URIs use the "media" authority, so this provider receives every insert the
        // save makes, and its rows can be inspected afterwards.
        val store = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        // With neither a URL nor a bitmap there is nothing to save, and the callback reports
        // false.
        assertEquals(false, save())

        assertEquals(true, save(bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), watermark = true))
        // single() fails on zero or several rows, so the empty save above must have inserted
        // nothing and this save exactly one row.
        val row = store.rows.values.single()
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals("${Environment.DIRECTORY_DCIM}/示例应用", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // The provider backs each row with a cache file named after its id, so a non-empty file
        // shows the encoded bytes went through openFile.
        assertTrue(store.fileOf(store.rows.keys.single()).length() > 0)

        val local = File(app.filesDir, "local.png").apply { writeBytes(pngBytes(10, 10)) }
        assertEquals(true, save(url = "file://" + local.path))
        assertEquals(true, save(url = local.path))
        // Two saves of one file name leave a single row named local.png, so a repeated name does
        // not stack rows.
        assertEquals(1, store.rows.values.count { it.getAsString(MediaStore.Images.Media.DISPLAY_NAME) == "local.png" })
        // The DCIM copy is byte-identical to the source, so a local file is copied rather than
        // re-encoded.
        assertTrue(MediaFileManager.getDcimFile("local.png", create = false)!!.readBytes().contentEquals(local.readBytes()))

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(pngBytes(50, 40))))
            val activity = Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup().get()
            assertTrue(activity.isInteractive())
            assertEquals(true, save(url = server.url("/img/cover.png").toString()))
            // The download carries an image-quality query after the original path, so the server
            // sees more than the bare "/img/cover.png".
            assertTrue(server.takeRequest().path!!.startsWith("/img/cover.png?x-oss-process=image/quality,q_90"))
            // The row's display name is the last path segment of the URL, without the query.
            assertNotNull(store.rows.values.find { it.getAsString(MediaStore.Images.Media.DISPLAY_NAME) == "cover.png" })
            // A 404 makes the save report false and leaves no row named gone.png.
            server.enqueue(MockResponse().setResponseCode(404))
            assertEquals(false, save(url = server.url("/img/gone.png").toString()))
            assertNull(store.rows.values.find { it.getAsString(MediaStore.Images.Media.DISPLAY_NAME) == "gone.png" })
        }
    }

    /**
     * A media store that refuses every insert by returning null, so every save into it fails.
     */
    class FullMediaProvider : FakeMediaProvider() {
        override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    }

    @Test
    fun urlSaveFromSheetFallsBackToGlideDownload() {
        Robolectric.setupContentProvider(FullMediaProvider::class.java, "media")
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(Buffer().write(pngBytes(30, 20))))
            val activity = Robolectric.buildActivity(PhotoPreviewActivity::class.java).setup().get()
            // Both storage permissions are granted before the sheet is opened and its first item
            // is tapped.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            CommUtil.saveImageToAlbum(activity, server.url("/a.png").toString())
            (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.llItems).getChildAt(0)).performClick()
            // the store takes no row: the direct save fails, Glide downloads the image, and its save fails too
            waitFor { latestToastText() == "照片保存失败" }
            // Across the direct save and the Glide fallback, the server received exactly one
            // request.
            assertEquals(1, server.requestCount)
        }
    }

    @Test
    fun storageFilesAndCompressTargets() {
        // Only the last segment "c.jpg" of the path is kept; the file goes in the "photo"
        // sub-directory and, with create = true, is made on disk.
        val file = MediaFileManager.getStorageFile("a/b/c.jpg", "photo", create = true)!!
        assertEquals("c.jpg", file.name)
        assertTrue(file.exists())
        assertEquals(File(MediaFileManager.getStorageSubDir("photo"), "c.jpg"), file)
        assertEquals("/x/y.png", MediaFileManager.stripFileScheme("file:///x/y.png"))
        assertTrue(MediaFileManager.getDcimFile("d.jpg")!!.path.endsWith("DCIM/示例应用/d.jpg"))

        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A null bitmap gives false.
        assertFalse(MediaFileManager.compressBitmapTo(null))
        val store = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        // The first insert into a fresh provider gets id 1, which is why fileOf(1) below is this
        // row's stream file.
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.content.ContentValues())!!
        val target = File(app.cacheDir, "out/never.jpg")
        // When both a uri and a file are given, the uri takes precedence: the bytes go to the
        // provider's file and target is never created.
        assertTrue(MediaFileManager.compressBitmapTo(bitmap, file = target, uri = uri))
        assertFalse(target.exists())
        assertTrue(store.fileOf(1).length() > 0)
        // With only a file, its missing parent directory "out" is created and the JPEG is written
        // there.
        assertTrue(MediaFileManager.compressBitmapTo(bitmap, file = target))
        assertTrue(target.length() > 0)
        // With no target at all, the bitmap goes to a new IMG_<digits>.jpg in the photo
        // sub-directory.
        assertTrue(MediaFileManager.compressBitmapTo(bitmap))
        assertTrue(MediaFileManager.getStorageSubDir("photo")!!.list()!!.any { it.matches(Regex("IMG_\\d+\\.jpg")) })

        // Without the flag a plain file URI is returned; with it, a content URI under the app's
        // fileprovider authority maps the photo directory to the external_files path.
        assertEquals(Uri.fromFile(file), MediaFileManager.getUriForFile(file))
        assertEquals("content://com.obvavex.base.fileprovider/external_files/photo/c.jpg",
            MediaFileManager.getUriForFile(file, useFileProvider = true).toString())
    }

    @Test
    fun watermarkGoesBottomRightAndNotOnSmallImages() {
        // Small images get no mark and give null: 10 by 10 is refused, while 400 by 300 is
        // accepted.
        assertNull(WatermarkUtil.addWatermark(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)))
        val mutable = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // A mutable bitmap is drawn on in place and the same object is returned.
        assertSame(mutable, WatermarkUtil.addWatermark(mutable))
        val immutable = Bitmap.createBitmap(mutable).let { Bitmap.createBitmap(it, 0, 0, 400, 300) }
        // The copy is immutable, so a new mutable bitmap of the same width comes back instead.
        val marked = WatermarkUtil.addWatermark(immutable.copy(Bitmap.Config.ARGB_8888, false))!!
        assertEquals(400, marked.width)
        assertTrue(marked.isMutable)
    }

    private fun preview(count: Int, index: Int): PhotoPreviewActivity {
        val urls = Array(count) { "https://img.app.example/$it.jpg" }
        return Robolectric.buildActivity(
            PhotoPreviewActivity::class.java,
            Intent(app, PhotoPreviewActivity::class.java).putExtra("urls", urls).putExtra("index", index)
                .putExtra("ratios", doubleArrayOf(1.0))
        ).setup().get()
    }

    @Test
    fun previewPagesIndicatorTapAndLongPress() {
        val activity = preview(3, 1)
        val pager = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.indicatorView).visibility)
        // Each page is tagged with its position, so tag 1 is the page the preview opened on.
        val start = pager.findViewWithTag<ViewGroup>(1)
        // The R.id.photoView tag is set to true on a page once it has been made current, and stays
        // null on a page not yet shown.
        assertEquals(true, start.getTag(R.id.photoView))
        // The opening page's image carries the transition name "<url>_<index>", and the name is
        // cleared once the user pages away.
        assertEquals("https://img.app.example/1.jpg_1", start.getChildAt(0).transitionName)
        assertNull(pager.findViewWithTag<ViewGroup>(0).getTag(R.id.photoView))
        pager.currentItem = 0
        assertEquals(true, pager.findViewWithTag<ViewGroup>(0).getTag(R.id.photoView))
        assertNull(start.getChildAt(0).transitionName)

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        start.getChildAt(0).performLongClick()
        val item = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.llItems).getChildAt(0) as TextView
        assertEquals("保存到相册", item.text)
        // The sheet is dismissed so the next tap reaches the image, and a single tap on the image
        // finishes the activity.
        ShadowDialog.getLatestDialog().dismiss()
        start.getChildAt(0).performClick()
        assertTrue(activity.isFinishing)

        // With eleven URLs the indicator is hidden, while with three it was visible.
        assertEquals(View.GONE, preview(11, 0).findViewById<View>(R.id.indicatorView).visibility)
    }

    /**
     * Sends DOWN at (100, 100), then five MOVE events 10 ms apart stepping evenly toward the end
     * point, then UP 5 ms later. For dx = 300 the x values are 160, 220, 280, 340 and 400, and the
     * whole gesture takes 55 ms.
     */
    private fun swipe(view: PhotoView, dx: Float, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val steps = 5
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        for (i in 1..steps) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f + dx * i / steps, 100f + dy * i / steps, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 5, MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 0))
    }

    @Test
    fun fastVerticalFlingClosesPreviewSidewaysDoesNot() {
        val activity = preview(2, 0)
        val photo = activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
            .findViewWithTag<ViewGroup>(0).getChildAt(0) as PhotoView
        // A mostly sideways swipe (300 across, 20 down) leaves the preview open, while a mostly
        // vertical one (400 down) finishes it.
        swipe(photo, 300f, 20f)
        assertFalse(activity.isFinishing)
        swipe(photo, 5f, 400f)
        assertTrue(activity.isFinishing)
    }
}
