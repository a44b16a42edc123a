/*
 * Builds a UserServiceImpl on module creation, loads it, then registers it under UserService's
 * simple class name; onStop removes that same key.
 */
package com.obvavex.user.module

import com.obvavex.base.module.service.UserService
import app.service.ModuleLifecycle
import app.service.ServiceRegistry

class UserAppLike : ModuleLifecycle {
    override fun onCreate() {
        UserServiceImpl().apply {
            onLoad()
            // Registration comes after onLoad, so lookups see an already loaded instance.
            ServiceRegistry.registerService(
                UserService::class.java.simpleName,
                this
            )
        }
    }

    override fun onStop() {
        ServiceRegistry.unregisterService(
            UserService::class.java.simpleName
        )
    }
}
