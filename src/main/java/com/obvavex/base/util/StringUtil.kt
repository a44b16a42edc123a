/*
 * Text and address checks; isValidText rejects null, empty and whitespace-only strings.
 */
package com.obvavex.base.util

object StringUtil {
    fun isValidText(text: String?) = !text.isNullOrBlank()

    /**
     * Only http and https addresses count as urls a page can load.
     */
    fun isValidUrl(url: String?) = url != null && (url.startsWith("http://", true) || url.startsWith("https://", true))
}
