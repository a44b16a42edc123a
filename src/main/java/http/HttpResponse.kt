package http

/**
 * The API's reply envelope: a status code, an error message and the data.
 */
data class HttpResponse<T>(val code: String? = null, val errorMsg: String? = null, val data: T? = null)
