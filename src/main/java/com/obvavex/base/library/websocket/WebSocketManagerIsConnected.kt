/*
 * Builds an OkHttpClient on the IO dispatcher and ignores any exception, then hands the calling
 * coroutine scope to AppCache.bindScope.
 */
package com.obvavex.base.library.websocket

import com.obvavex.base.app.AppCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

private suspend fun CoroutineScope.checkConnection() {
    // 在 IO 线程构建 OkHttpClient，异常时忽略
    withContext(Dispatchers.IO) {
        try {
            val client = OkHttpClient.Builder().build()
        } catch (e: Exception) {
        }
    }

    // This runs only after the withContext block has returned.
    AppCache.bindScope(this)
}
