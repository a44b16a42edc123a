/*
 * Shared helpers for the Robolectric tests: polling the looper for asynchronous work, resetting
 * the app-wide click throttle, capturing System.exit, an in-memory media store provider, PNG bytes
 * for mock servers, reading toast text, and file-chooser parameters. waitFor repeatedly calls
 * idleMain, so work posted to the main looper runs while it waits for a condition that another
 * thread may make true.
 */
package com.obvavex.base

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.obvavex.base.util.CommUtil
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Permission

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, for work that other threads finish. */
fun waitFor(seconds: Int = 10, condition: () -> Boolean) {
    // The deadline is in wall-clock time; multiplying by 1000L keeps the result a Long.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        // The condition is tested first, so one that already holds returns without idling; once
        // the deadline passes, check throws IllegalStateException with "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        idleMain()
        // The 20 ms pause gives background threads time to progress between passes over the
        // looper.
        Thread.sleep(20)
    }
}

/** Lets the next screen open at once: CommUtil's throttle is app-wide and timed in real time. */
fun resetThrottle() {
    // Setting lastClickTime to 0 makes the last click seem long past, so the next throttled call
    // goes through.
    CommUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(CommUtil, 0L)
}

/**
 * Thrown from checkExit, so System.exit unwinds instead of stopping the JVM.
 */
class ExitCalled(val status: Int) : SecurityException()

/** The status the block passed to System.exit, or null; the JVM keeps running. */
@Suppress("DEPRECATION")
fun exitStatusOf(block: () -> Unit): Int? {
    val old = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        // An empty check allows every other permission, including setting the old manager back in
        // finally.
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw ExitCalled(status)
    })
    return try {
        // null means the block finished without calling exit.
        block(); null
    } catch (e: ExitCalled) {
        e.status
    } finally {
        // Restored on every path, including when the block throws something other than ExitCalled,
        // which then propagates.
        System.setSecurityManager(old)
    }
}

/**
 * The system media store for a run: rows in memory, each with a file for its stream. Selections
 * of the form "a = ? and b = ?" are applied; any other is recorded and all rows are returned.
 */
open class FakeMediaProvider : ContentProvider() {
    /**
     * Rows keyed by id, kept in insertion order; ids come from nextId, start at 1 and are not
     * reused after a delete.
     */
    val rows = LinkedHashMap<Long, ContentValues>()
    /**
     * Set on every query, whether or not the selection was applied.
     */
    var lastSelection: String? = null
    private var nextId = 1L

    override fun onCreate() = true

    private fun matches(values: ContentValues, selection: String?, args: Array<out String>?): Boolean {
        if (selection == null || !selection.contains("= ?")) return true
        // For example, "a = ? and b = ?" yields columns a and b, each compared by string value
        // with the argument at the same index.
        return selection.split(" and ").map { it.substringBefore(" =").trim() }
            .withIndex().all { (i, column) -> values.getAsString(column) == args!![i] }
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        lastSelection = selection
        // Columns come from the projection, else from the first row's keys, else just "_id" when
        // the store is empty.
        val columns = projection ?: rows.values.firstOrNull()?.keySet()?.toTypedArray() ?: arrayOf("_id")
        val cursor = MatrixCursor(columns)
        rows.filter { matches(it.value, selection, args) }.forEach { (id, values) ->
            cursor.addRow(columns.map { if (it == "_id") id else values.get(it) })
        }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = nextId++
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val id = uri.lastPathSegment?.toLongOrNull()
        // An id at the end of the uri limits the delete to that row, and the selection narrows it
        // further; a bare table uri with no selection removes every row.
        val gone = rows.filter { (id == null || it.key == id) && matches(it.value, selection, args) }.keys
        gone.forEach { rows.remove(it) }
        return gone.size
    }

    /**
     * Updates change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    fun fileOf(id: Long) = File(context!!.cacheDir, "media_$id")

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))
}

/** A PNG of the given size, as a server would send it. */
fun pngBytes(width: Int, height: Int): ByteArray {
    // Built with the JVM's own image classes; the pixels keep their zero default.
    val image = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB)
    return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
}

/** The text of the latest toast, which the app shows with its own toast_simple view. */
fun latestToastText(): String? =
    (org.robolectric.shadows.ShadowToast.getLatestToast()?.view as? android.widget.TextView)?.text?.toString()
        ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

/** What a page's image file input hands the chooser. */
fun imageChooserParams() = object : android.webkit.WebChromeClient.FileChooserParams() {
    // Open mode for images only, with no capture, title or file name hint.
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf("image/*")
    override fun isCaptureEnabled() = false
    override fun getTitle(): CharSequence? = null
    override fun getFilenameHint(): String? = null
    override fun createIntent() = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*")
}
