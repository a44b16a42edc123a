/*
 * String checks and rewrites for image addresses; every test gives false for null.
 */
package com.obvavex.base.util

import android.webkit.MimeTypeMap

object ImageUrlHelper {
    fun isValid(text: String?) = !text.isNullOrBlank()

    /**
     * Scheme match ignores case, so HTTPS: counts too.
     */
    fun isNetworkUrl(url: String?) = url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))

    fun isAssetUrl(url: String?) = url != null && url.startsWith("assets://")

    /**
     * A path on this device: absolute, or with the file:// scheme.
     */
    fun isLocalFile(url: String?) = url != null && (url.startsWith("/") || url.startsWith("file://"))

    /**
     * The mime type of a file name's extension, image/jpeg when it is unknown.
     */
    fun getMimeType(fileName: String): String {
        // No dot gives an empty extension and the jpeg fallback; photo.PNG becomes png and maps to
        // image/png.
        val extension = fileName.substringAfterLast('.', "").lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "image/jpeg"
    }

    /**
     * A network image url asking the image server for the given quality; other urls are kept.
     */
    fun getCompressedUrl(url: String?, quality: Int): String? {
        // Null and non-network urls return unchanged, which makes url!! below non-null.
        if (!isNetworkUrl(url)) return url
        // Uses & when a query is present, so a network url ending a.jpg?w=1 at quality 80 ends
        // a.jpg?w=1&x-oss-process=image/quality,q_80.
        return url + (if (url!!.contains('?')) "&" else "?") + "x-oss-process=image/quality,q_$quality"
    }

    fun join(items: Collection<*>, separator: String) = items.joinToString(separator)
}
