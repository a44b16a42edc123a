/*
 * Contract for the monitor module. It can add an interceptor to an OkHttpClient.Builder before the
 * client is built, and it can open a monitor page from a Context.
 */
package com.obvavex.base.module.service

import android.content.Context
import android.view.ViewGroup
import app.web.WebSchemeHandler
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView
import okhttp3.OkHttpClient

interface MonitorService: WebSchemeHandler {
    companion object {
        /**
         * Fully qualified class name of the monitor module's entry class.
         */
        const val appLikeName = "com.obvavex.monitor.module.MonitorAppLike"
    }

    override fun onLoad()

    override fun onInit()

    override fun onHomeChanged(visible: Boolean)

    override fun onLogChanged(logged: Boolean)

    override fun parseWebScheme(scheme: String, extras: Map<String, String>): Boolean

    override fun handleGlobalMessage(what: Int, extras: Map<String, Any?>): Boolean

    override fun handleGlobalAnimation(parent: ViewGroup, placeholder: PlaceholderHolder): BasePlayerView?

    fun addNetworkInterceptor(builder: OkHttpClient.Builder)

    /**
     * Needs a Context to start the page from.
     */
    fun openMonitorPage(context: Context)
}
