/*
 * Singleton that HomeServiceImpl delegates to; it acts only on logout and leaves other hooks to
 * the interface defaults.
 */
package com.obvavex.main.module

import account.AccountState
import app.web.WebSchemeHandler

object HomeModuleService : WebSchemeHandler {
    override fun onInit() = Unit

    override fun onLogChanged(logged: Boolean) {
        if (!logged) {
            // 退出登录的时候清楚所有登录状态
            AccountState.instance.updateLoginState(false)
        }
    }

    /**
     * Falls back to the WebSchemeHandler default handling.
     */
    override fun parseWebScheme(host: String, params: Map<String, String>) =
        super.parseWebScheme(host, params)
}
