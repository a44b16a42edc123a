/*
 * Fulfils AccountService with empty hooks: lifecycle and login callbacks do nothing, scheme and
 * message requests return false, the animation request returns null, and only logout acts.
 */
package com.obvavex.account.module

import android.view.ViewGroup
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.model.UserManager
import com.obvavex.base.module.service.AccountService

/**
 * The account module claims no scheme; after a logout it asks for the login page.
 */
class AccountServiceImpl : AccountService {
    override fun onLoad() {}

    override fun onInit() {}

    override fun onHomeChanged(visible: Boolean) {}

    override fun onLogChanged(logged: Boolean) {}

    override fun parseWebScheme(scheme: String, extras: Map<String, String>) = false

    override fun handleGlobalMessage(what: Int, extras: Map<String, Any?>) = false

    override fun handleGlobalAnimation(parent: ViewGroup, placeholder: PlaceholderHolder): BasePlayerView? = null

    /**
     * force is ignored; forced and ordinary logouts both just open the login page.
     */
    override fun logout(force: Boolean) {
        UserManager.openLoginPage()
    }
}
