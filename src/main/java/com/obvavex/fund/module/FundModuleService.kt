/*
 * Singleton web scheme handler for the fund module whose only custom behavior is claiming two
 * scheme hosts. Animation, message and load calls defer to the interface defaults, and the init,
 * home and login callbacks do nothing.
 */
package com.obvavex.fund.module

import android.view.ViewGroup
import app.web.WebSchemeHandler
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView

object FundModuleService : WebSchemeHandler {
    override fun handleGlobalAnimation(
        parent: ViewGroup,
        params: PlaceholderHolder
    ): BasePlayerView? {
        return super.handleGlobalAnimation(parent, params)
    }

    override fun handleGlobalMessage(code: Int, data: Map<String, Any?>): Boolean {
        return super.handleGlobalMessage(code, data)
    }

    /**
     * Exact, case-sensitive match, so any other host, including a differently cased one, returns
     * false.
     */
    override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
        return host == "gopayview" || host == "buygoods"
    }

    override fun onInit() {

    }

    override fun onLoad() {
        super.onLoad()
    }

    override fun onHomeChanged(isHome: Boolean) {

    }

    override fun onLogChanged(logged: Boolean) {

    }


}
