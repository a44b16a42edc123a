/*
 * Keeps named WebSchemeHandler services and reflectively created ModuleLifecycle modules in
 * insertion-ordered maps. Scheme events go to the services in registration order until one of them
 * claims the event, while login changes reach every service.
 */
package app.service

import app.web.WebSchemeHandler

internal object ServiceRegistry {
    private val services = LinkedHashMap<String, WebSchemeHandler>()
    private val applicationLikes = LinkedHashMap<String, ModuleLifecycle>()

    fun registerService(serviceName: String, serviceImpl: WebSchemeHandler) {
        services[serviceName] = serviceImpl
    }

    fun <T : WebSchemeHandler> getService(serviceName: String): T? {
        return try {
            if (services.containsKey(serviceName)) services[serviceName] as? T else null
        } catch (e: Exception) {
            null
        }
    }

    fun unregisterService(serviceName: String) {
        services.remove(serviceName)
    }

    fun loadModules(vararg classNames: String) {
        for (className in classNames) {
            // A class name that is already stored is skipped, so each module is created and
            // started at most once. A failed load or onCreate is only logged and never stored, so
            // a later call tries that class again.
            if (applicationLikes.containsKey(className)) continue
            try {
                val module = Class.forName(className).newInstance() as ModuleLifecycle
                module.onCreate()
                applicationLikes.put(className, module)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun dispatchWebScheme(host: String, params: Map<String, String>) {
        for (service in services.values) {
            // The first service that returns true ends the walk, so services registered after it
            // never see that host.
            if (service.parseWebScheme(host, params)) break
        }
    }

    fun dispatchLogChanged(logged: Boolean) {
        for (service in services.values) {
            service.onLogChanged(logged)
        }
    }
}
