/*
 * Contract for the home module, found through ServiceRegistry and cached in the companion. It adds
 * openWebPage for opening a URL from a given Context.
 */
package com.obvavex.base.module.service

import android.content.Context
import android.view.ViewGroup
import app.service.ServiceRegistry
import app.web.WebSchemeHandler
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView

/**
 * Besides the shared hooks, implementers must open a web page for a URL.
 */
interface HomeService: WebSchemeHandler {
    companion object {
        /**
         * Fully qualified class name of the home module's entry class.
         */
        const val appLikeName = "com.obvavex.main.module.HomeAppLike"
        private var service: HomeService? = null

        /**
         * Looks up by the simple name "HomeService" and caches only a non-null result. Callers
         * must handle null before the module registers.
         */
        fun getInstance(): HomeService? {
            if(service == null) {
                service = ServiceRegistry.getService(HomeService::class.java.simpleName) as HomeService?
            }
            return service
        }
    }

    override fun onLoad()

    override fun onInit()

    override fun onHomeChanged(visible: Boolean)

    override fun onLogChanged(logged: Boolean)

    override fun parseWebScheme(scheme: String, extras: Map<String, String>): Boolean

    override fun handleGlobalMessage(what: Int, extras: Map<String, Any?>): Boolean

    override fun handleGlobalAnimation(parent: ViewGroup, placeholder: PlaceholderHolder): BasePlayerView?

    fun openWebPage(context: Context, url: String)
}
