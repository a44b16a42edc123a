/*
 * Module lifecycle hook that builds a FundServiceImpl, calls its onLoad before publishing it, then
 * registers it under the FundService simple name; onStop unregisters that same key.
 */
package com.obvavex.fund.module

import app.service.ModuleLifecycle
import app.service.ServiceRegistry
import com.obvavex.base.module.service.FundService

class FundAppLike : ModuleLifecycle {
    override fun onCreate() {
        val fundService = FundServiceImpl()
        fundService.onLoad()
        ServiceRegistry.registerService(
            FundService::class.java.simpleName,
            fundService
        )
    }

    override fun onStop() {
        ServiceRegistry.unregisterService(FundService::class.java.simpleName)
    }
}
