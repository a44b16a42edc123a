/*
 * Fetches the signed-in user's info over HTTP and keeps the last successful result in memory. A
 * call is answered from that cache unless it is forced. Otherwise it builds a GET with the user id
 * and a token header, runs it asynchronously under the caller's timeout and parses a Gson-wrapped
 * response. The user, or null on failure, comes back through CommUtil.postDelayed, and clear drops
 * the cache.
 */
package app.service

import com.google.gson.reflect.TypeToken
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.HostConfig
import com.obvavex.base.model.SessionPrefs
import com.obvavex.base.model.UserManager
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.gDefault
import http.HttpResponse
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal object UserInfoFetcher {
    /**
     * The last user fetched, handed out again until clear or a forced refresh.
     */
    private var cachedUser: UserInfoEntity? = null

    fun clear() {
        cachedUser = null
    }

    fun fetchUserInfo(
        timeoutMillis: Long,
        forceRefresh: Boolean = false,
        callback: ResultCallback<UserInfoEntity>
    ) {
        // A cache hit calls back at once on the caller's thread, while network results are always
        // posted.
        cachedUser?.takeIf { !forceRefresh }?.let { return callback.onResult(it) }
        val request = Request.Builder()
            .url("${HostConfig.getApiHost().trimEnd('/')}/user/info?userId=${UserManager.userId}")
            .header("token", SessionPrefs.accessToken)
            .build()
        // Each call builds its own client, which carries that call's timeout.
        val client = OkHttpClient.Builder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(callback, null)

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status, a missing body, unparsable JSON or a null data field all end
                // as null, and use() closes the response in every case.
                val user = try {
                    response.use {
                        if (!it.isSuccessful) null
                        else gDefault.fromJson<HttpResponse<UserInfoEntity>>(
                            it.body!!.string(), object : TypeToken<HttpResponse<UserInfoEntity>>() {}.type
                        )?.data
                    }
                } catch (e: Exception) {
                    null
                }
                // A failed fetch leaves the previously cached user in place.
                if (user != null) cachedUser = user
                deliver(callback, user)
            }
        })
    }

    private fun deliver(callback: ResultCallback<UserInfoEntity>, user: UserInfoEntity?) {
        // With zero delay, both success and failure are handed to CommUtil.postDelayed rather than
        // being called back on OkHttp's callback thread.
        CommUtil.postDelayed(0) { callback.onResult(user) }
    }
}
