/*
 * Implements HomeService by forwarding each lifecycle, message, animation and scheme call to the
 * HomeModuleService singleton, so all behavior lives there. The one exception is openWebPage,
 * which launches WebActivity with the given url.
 */
package com.obvavex.main.module

import android.content.Context
import android.view.ViewGroup

import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.module.service.HomeService
import com.obvavex.main.WebActivity

class HomeServiceImpl : HomeService {
    override fun onInit() = HomeModuleService.onInit()

    override fun onLoad() = HomeModuleService.onLoad()

    /**
     * Passing false resets the shared account login state through HomeModuleService; passing true
     * does nothing.
     */
    override fun onLogChanged(logged: Boolean) {
        HomeModuleService.onLogChanged(logged)
    }

    override fun onHomeChanged(visible: Boolean) =
        HomeModuleService.onHomeChanged(visible)

    override fun handleGlobalMessage(what: Int, arguments: Map<String, Any?>) =
        HomeModuleService.handleGlobalMessage(what, arguments)

    override fun handleGlobalAnimation(container: ViewGroup, holder: PlaceholderHolder) =
        HomeModuleService.handleGlobalAnimation(container, holder)

    override fun parseWebScheme(host: String, params: Map<String, String>) =
        HomeModuleService.parseWebScheme(host, params)

    /**
     * Needs a Context that can start an activity.
     */
    override fun openWebPage(context: Context, url: String) =
        WebActivity.start(context, url)
}
