/*
 * Builds one shared Retrofit service on first use, with an OkHttp client, a Gson converter and an
 * RxJava 2 call adapter. defaultService creates its proxy from defaultRetrofit, which calls
 * buildRetrofit, which calls createHttpClient. A global RxJava error handler is installed when the
 * object is first touched.
 */
package com.obvavex.base.model

import android.util.Log
import com.ihsanbal.logging.Level
import java.net.Proxy
import java.util.concurrent.TimeUnit
import com.ihsanbal.logging.LoggingInterceptor
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    /**
     * The base URL is read from HostConfig only once, on first access, so later host changes in
     * HostConfig do not reach this instance within the same process.
     */
    private val defaultRetrofit: Retrofit by lazy {
        buildRetrofit(HostConfig.getApiHost(), 30, false)
    }

    val defaultService: ModelMarker by lazy {
        defaultRetrofit.create(ModelMarker::class.java)
    }

    private fun buildRetrofit(host: String, timeoutSeconds: Long, logOutput: Boolean): Retrofit {
        return Retrofit.Builder().client(createHttpClient(timeoutSeconds, logOutput)).baseUrl(host).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }

    private fun createHttpClient(timeoutSeconds: Long, logOutput: Boolean): OkHttpClient {
        val builder = OkHttpClient.Builder()

        if (!HostConfig.isDebug()) {
            builder.addInterceptor(LoggingInterceptor.Builder().setLevel(Level.BASIC).tag("okhttp_guji").build())
        }

        // All three timeouts get the same value, 30 seconds for the default instance, and the pool
        // keeps up to 100 idle connections alive for 20 seconds.
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(100, 20, TimeUnit.SECONDS))
            .proxy(if (HostConfig.isDebug()) Proxy.NO_PROXY else null)

        val client = builder.build()
        // The dispatcher limits are set on the built client and allow up to 500 concurrent async
        // calls, with at most 100 to any one host.
        client.dispatcher.maxRequests = 500
        client.dispatcher.maxRequestsPerHost = 100

        return client
    }

    init {
        // Undeliverable errors are only logged here, instead of going to RxJava's default path
        // through the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { e: Throwable ->
            Log.w("", "Undeliverable exception received, not sure what to do, e: $e")
        }
    }
}
