/*
 * Robolectric tests for two areas: the media loader, which groups a fake content provider's rows
 * into albums under the MediaFilter settings and builds its query selection from them, and the API
 * registry, whose handler turns intents into request or response objects according to their type
 * extra and forwards ability requests to another installed app.
 */
package com.obvavex.base

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import app.album.AlbumLauncher
import app.callback.CallbackMarker
import app.config.MediaFilter
import app.media.MediaLoader
import app.task.TaskExecutor
import base.BaseRequest
import base.BaseResponse
import com.bytedance.sdk.open.aweme.base.JoinGroupObject
import com.bytedance.sdk.open.douyin.model.OpenRecord
import handler.ResultCallback
import model.ApiRegistry
import model.ClientKey
import model.JoinGroupRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.ability.AbilityUtils
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class AlbumAndDouyinTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Inserts one media row; videos get a 5000 ms duration and images 0, and DATA is built as
     * /sdcard/bucket/name. Orientation 90 is what makes the loader swap width and height in the
     * first test.
     */
    private fun FakeMediaProvider.add(name: String, bucket: String, mime: String, width: Int, height: Int, orientation: Int = 0) =
        insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
            put(MediaStore.Files.FileColumns.DISPLAY_NAME, name)
            put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, bucket)
            put(MediaStore.Files.FileColumns.MIME_TYPE, mime)
            put(MediaStore.Files.FileColumns.DATE_MODIFIED, 1L)
            put(MediaStore.Files.FileColumns.SIZE, 100L)
            put(MediaStore.Files.FileColumns.DURATION, if (mime.startsWith("video")) 5000L else 0L)
            put(MediaStore.Files.FileColumns.DATA, "/sdcard/$bucket/$name")
            put(MediaStore.Files.FileColumns.WIDTH, width)
            put(MediaStore.Files.FileColumns.HEIGHT, height)
            put(MediaStore.Images.Media.ORIENTATION, orientation)
        })

    /**
     * Starts a load, then queues a marker task on TaskExecutor and waits until that marker has run
     * before reading how many times the load callback fired.
     */
    private fun load(): Int {
        val calls = AtomicInteger()
        val done = AtomicInteger()
        MediaLoader.getInstance().startLoad(app) { calls.incrementAndGet() }
        TaskExecutor.execute { done.incrementAndGet() }
        waitFor { done.get() == 1 }
        return calls.get()
    }

    @Test
    fun loadsAlbumsByBucketWithVideoAlbumSecond() {
        val store = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        store.add("a.jpg", "Camera", "image/jpeg", 4000, 3000, orientation = 90)
        store.add("b.mp4", "Movies", "video/mp4", 1920, 1080)
        store.add("tiny.png", "Camera", "image/png", 50, 50)
        // Image-and-video mode with minWidth 100 keeps a.jpg and b.mp4 but drops tiny.png, whose
        // width is 50.
        MediaFilter.mode = MediaFilter.MODE_IMAGE_AND_VIDEO
        MediaFilter.minWidth = 100

        assertEquals(1, load())
        val albums = MediaLoader.getInstance().folders
        // Two aggregate albums lead, first the combined images-and-videos album, then the
        // all-videos album, followed by the bucket albums.
        assertEquals(listOf("图片和视频", "所有视频", "Camera", "Movies"), albums.map { it.name })
        assertEquals(2, albums[0].photos.size)
        assertEquals("b.mp4", albums[1].photos.single().name)
        val rotated = albums[2].photos.single()
        // a.jpg was stored as 4000 by 3000 with orientation 90, so the loader reports it as 3000
        // wide and 4000 high.
        assertEquals(3000, rotated.width)
        assertEquals(4000, rotated.height)
        // The same photo object sits in both the bucket album and the aggregate album.
        assertSame(rotated, albums[0].photos.find { it.name == "a.jpg" })

        repeat(450) { store.add("p$it.jpg", "Bulk", "image/jpeg", 200, 200) }
        // With 452 qualifying rows (a.jpg, b.mp4 and 450 bulk images, tiny.png still excluded) the
        // callback fires three times, so larger stores are reported in several parts rather than
        // once.
        assertEquals(3, load())
        val old = MediaLoader.getInstance()
        // reset clears the singleton; the next getInstance builds a new loader with no folders.
        old.reset()
        assertNull(MediaLoader.instance)
        assertNotSame(old, MediaLoader.getInstance())
        assertTrue(MediaLoader.getInstance().folders.isEmpty())
    }

    @Test
    fun filterModesBuildTheirSelections() {
        val store = Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        MediaFilter.mode = MediaFilter.MODE_VIDEO
        MediaFilter.minDuration = 0
        MediaFilter.maxDuration = 60000
        load()
        // A zero minimum gives a strict lower bound, so zero-length videos are excluded; a
        // positive minimum such as 1000 becomes an inclusive bound.
        assertTrue(store.lastSelection!!.endsWith("0 < duration and duration <= 60000"))
        MediaFilter.minDuration = 1000
        load()
        assertTrue(store.lastSelection!!.endsWith("1000 <= duration and duration <= 60000"))
        // In video mode the aggregate album takes the all-videos name.
        assertEquals("所有视频", MediaLoader.getInstance().getAllFolderName(app))

        MediaFilter.mode = MediaFilter.MODE_IMAGE
        MediaFilter.showGif = false
        load()
        // With showGif false, image mode excludes GIFs by MIME type, while GIF mode selects only
        // GIFs.
        assertTrue(store.lastSelection!!.endsWith("mime_type!='image/gif'"))
        MediaFilter.mode = MediaFilter.MODE_GIF
        MediaFilter.showGif = true
        load()
        assertTrue(store.lastSelection!!.endsWith("mime_type=='image/gif'"))
        // GIF mode still names its aggregate album as the all-images album.
        assertEquals("所有图片", MediaLoader.getInstance().getAllFolderName(app))
    }

    @Test
    fun albumLauncherHandsOnToEasyPhotos() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val callback = object : CallbackMarker {}
        // openAlbum returns a builder that carries the given activity and callback as passed; the
        // effect of the boolean is not checked here.
        val builder = AlbumLauncher.openAlbum(activity, true, callback)
        assertSame(activity, builder.activity)
        assertSame(callback, builder.callback)
        assertSame(app, AlbumLauncher.getApp())
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        AlbumLauncher.recycleBitmap(bitmap)
        assertTrue(bitmap.isRecycled)
    }

    /**
     * Keeps every request and response in arrival order, so the last entry is the newest result.
     */
    private class Recorder : ResultCallback {
        val got = mutableListOf<Any>()
        override fun onRequest(request: BaseRequest) { got += request }
        override fun onResponse(response: BaseResponse) { got += response }
    }

    /**
     * Builds an intent whose type extra picks the handler branch; fill adds the fields that branch
     * reads.
     */
    private fun extras(type: Int, fill: Bundle.() -> Unit = {}) = Intent().putExtras(Bundle().apply {
        putInt("_bytedance_params_type", type); fill()
    })

    @Test
    fun intentsGoToTheHandlerOfTheirType() {
        // register refuses null and an empty key and accepts a non-empty one; createHandler with
        // no activity returns null.
        assertFalse(ApiRegistry.register(null))
        assertFalse(ApiRegistry.register(ClientKey("")))
        assertTrue(ApiRegistry.register(ClientKey("key-1")))
        assertNull(ApiRegistry.createHandler(null))
        val handler = ApiRegistry.createHandler(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val recorder = Recorder()

        // No intent, no extras, and an unknown type 99 all return false and record nothing.
        assertFalse(handler.handleIntent(null, recorder))
        assertFalse(handler.handleIntent(Intent(), recorder))
        assertFalse(handler.handleIntent(extras(99), recorder))
        // Type 5 decodes the serialized join-group object and keeps its group id.
        assertTrue(handler.handleIntent(extras(5) { JoinGroupObject().apply { groupId = "g1" }.serialize(this) }, recorder))
        assertEquals("g1", (recorder.got.last() as JoinGroupRequest).joinGroup.groupId)
        assertTrue(handler.handleIntent(extras(8) { putInt("_bytedance_params_error_code", 0) }, recorder))
        assertTrue(recorder.got.last() is OpenRecord.Response)
        // Type 9 needs its ability-type extra: without it the handler declines, and with it the
        // request carries that value.
        assertFalse(handler.handleIntent(extras(9), recorder))
        assertTrue(handler.handleIntent(extras(9) { putInt("__aweme_open_sdk_params_ability_type", 2) }, recorder))
        assertEquals(2, (recorder.got.last() as AbilityUtils.AbilityDataRequest).abilityType)
        assertTrue(handler.handleIntent(extras(10) { putString("_aweme_open_sdk_params_ability_state", "done") }, recorder))
        assertEquals("done", (recorder.got.last() as AbilityUtils.AbilityStateResponse).state)
        // Four accepted intents give four entries, because rejected intents never reach the
        // recorder.
        assertEquals(4, recorder.got.size)
    }

    @Test
    fun abilityRequestsReachDouyinWhenItSupportsThem() {
        ApiRegistry.register(ClientKey("key-2"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val handler = ApiRegistry.createHandler(activity)
        val request = AbilityUtils.AbilityDataRequest().apply { abilityType = 3; data = "{}"; state = "s" }
        // Before the target app is installed, type 3 is unsupported and handleResponse sends
        // nothing.
        assertFalse(handler.isSupported(3))
        assertFalse(handler.handleResponse(request))

        val douyin = "com.ss.android.ugc.aweme"
        val ability = "$douyin.openability.CommonAbilityActivity"
        // Installs the target package and an ability activity whose metadata declares open API
        // level 2.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = douyin })
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = douyin; name = ability; metaData = Bundle().apply { putInt("douyin_open_api", 2) }
        })
        // Type 3 becomes supported once the app is installed, while type 4 stays unsupported at
        // level 2.
        assertTrue(handler.isSupported(3))
        assertFalse(handler.isSupported(4))
        assertTrue(handler.handleResponse(request))
        // The request leaves as an explicit activity start aimed at the ability activity.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(douyin, ability), sent.component)
        val received = AbilityUtils.AbilityDataRequest(sent.extras!!)
        // Round-trips the extras: the received request has the same type, data and state, plus
        // this app's package as the caller.
        assertEquals(listOf(3, "{}", "s", app.packageName), listOf(received.abilityType, received.data, received.state, received.callerPackage))
        // The client key extra is the one registered in this test.
        assertEquals("key-2", sent.getStringExtra("_bytedance_params_client_key"))

        // toAbilityType maps 1 and 2 to 1, 3 to 2, and an unlisted 7 to Int.MAX_VALUE.
        assertEquals(listOf(1, 1, 2, Int.MAX_VALUE), listOf(1, 2, 3, 7).map { AbilityUtils.toAbilityType(it) })
    }
}
