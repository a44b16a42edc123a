/*
 * On create, builds an AccountServiceImpl, runs its onLoad, then registers it under
 * AccountService's simple name; on stop, removes whatever is registered under that name.
 */
package com.obvavex.account.module

import app.service.ModuleLifecycle
import app.service.ServiceRegistry
import com.obvavex.base.module.service.AccountService

class AccountAppLike : ModuleLifecycle {
    override fun onCreate() {
        AccountServiceImpl().apply {
            onLoad()
            ServiceRegistry.registerService(AccountService::class.java.simpleName, this)
        }
    }

    override fun onStop() {
        ServiceRegistry.unregisterService(AccountService::class.java.simpleName)
    }
}
