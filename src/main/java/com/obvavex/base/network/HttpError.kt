package com.obvavex.base.network

/**
 * An HTTP status code and its message.
 */
data class HttpError(val code: Int, val message: String?)
