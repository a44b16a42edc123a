/*
 * Builds a HomeServiceImpl on module creation, loads it, then registers it under HomeService's
 * simple class name; onStop removes that same key.
 */
package com.obvavex.main.module

import com.obvavex.base.module.service.HomeService
import app.service.ModuleLifecycle
import app.service.ServiceRegistry

class HomeAppLike : ModuleLifecycle {
    override fun onCreate() {
        HomeServiceImpl().apply {
            onLoad()
            // Registration comes after onLoad, so lookups see an already loaded instance.
            ServiceRegistry.registerService(
                HomeService::class.java.simpleName,
                this
            )
        }
    }

    override fun onStop() {
        ServiceRegistry.unregisterService(
            HomeService::class.java.simpleName
        )
    }
}
