/*
 * Singleton behind UserService; it ignores login changes and claims only one scheme host.
 */
package com.obvavex.user.module

import com.obvavex.base.library.AndroidUtils

import app.web.WebSchemeHandler

object UserModuleService : WebSchemeHandler {
    override fun onInit() = Unit

    override fun onLogChanged(logged: Boolean) {}

    /**
     * Returns true for host oneUserDetail even with no alive current activity; every other host
     * returns false.
     */
    override fun parseWebScheme(host: String, params: Map<String, String>): Boolean {
        when (host) {
            "oneUserDetail" -> {
                AndroidUtils.getCurrentActivity()?.let {
                    if (it.isAlive) {
                        params.isEmpty()
                    }
                }
            }

            else -> return false
        }
        return true
    }

}
