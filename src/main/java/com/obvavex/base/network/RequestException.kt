/*
 * Request failure carrying a string code, a message and an error detail, built from a response or
 * an HttpError.
 */
package com.obvavex.base.network

import http.HttpResponse

data class RequestException(val code: String? = "", val errorMsg: String? = "", val error: String? = null): Exception() {
    /**
     * The response's errorMsg fills both errorMsg and error.
     */
    constructor(response: HttpResponse<*>) : this(response.code, response.errorMsg, response.errorMsg)

    /**
     * The numeric code becomes a string, and the raw body becomes error.
     */
    constructor(httpError: HttpError, errorBody: String?) : this(httpError.code.toString(), httpError.message, errorBody)
}
