/*
 * Implements UserService by forwarding every call unchanged to the UserModuleService singleton,
 * which holds all the behavior. As a result, onLogChanged does nothing and parseWebScheme accepts
 * only the oneUserDetail host.
 */
package com.obvavex.user.module

import android.view.ViewGroup

import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.module.service.UserService

class UserServiceImpl : UserService {
    override fun onInit() = UserModuleService.onInit()

    /**
     * UserAppLike calls this before registering the instance.
     */
    override fun onLoad() = UserModuleService.onLoad()

    override fun onLogChanged(logged: Boolean) = UserModuleService.onLogChanged(logged)

    override fun onHomeChanged(visible: Boolean) =
        UserModuleService.onHomeChanged(visible)

    override fun handleGlobalMessage(what: Int, arguments: Map<String, Any?>) =
        UserModuleService.handleGlobalMessage(what, arguments)

    override fun handleGlobalAnimation(container: ViewGroup, holder: PlaceholderHolder) =
        UserModuleService.handleGlobalAnimation(container, holder)

    override fun parseWebScheme(host: String, params: Map<String, String>) =
        UserModuleService.parseWebScheme(host, params)
}
