/*
 * Contract for the user module, made up only of the shared WebSchemeHandler lifecycle, message and
 * animation hooks.
 */
package com.obvavex.base.module.service

import android.view.ViewGroup
import app.web.WebSchemeHandler
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView

interface UserService: WebSchemeHandler {
    companion object {
        /**
         * Fully qualified class name of the user module's entry class.
         */
        const val appLikeName = "com.obvavex.user.module.UserAppLike"
    }

    override fun onLoad()

    override fun onInit()

    override fun onHomeChanged(visible: Boolean)

    override fun onLogChanged(logged: Boolean)

    override fun parseWebScheme(scheme: String, extras: Map<String, String>): Boolean

    override fun handleGlobalMessage(what: Int, extras: Map<String, Any?>): Boolean

    override fun handleGlobalAnimation(parent: ViewGroup, placeholder: PlaceholderHolder): BasePlayerView?
}
