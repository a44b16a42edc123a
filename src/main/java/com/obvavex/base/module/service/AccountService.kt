/*
 * Contract for the account module, looked up at runtime through ServiceRegistry. It exposes the
 * common WebSchemeHandler lifecycle hooks and adds logout(force).
 */
package com.obvavex.base.module.service

import android.view.ViewGroup
import app.service.ServiceRegistry
import app.web.WebSchemeHandler
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView

interface AccountService: WebSchemeHandler {
    companion object {
        /**
         * Fully qualified class name of the account module's entry class.
         */
        const val appLikeName = "com.obvavex.account.module.AccountAppLike"
        private var service: AccountService? = null

        /**
         * The lookup key is the simple name "AccountService". A null result is not cached, so the
         * lookup repeats until a service is registered.
         */
        fun getInstance(): AccountService? {
            if(service == null) {
                // A registered object of another type would throw ClassCastException here.
                service = ServiceRegistry.getService(AccountService::class.java.simpleName) as AccountService?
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

    fun logout(force: Boolean)
}
