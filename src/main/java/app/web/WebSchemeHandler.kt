/*
 * Contract for pluggable services kept by ServiceRegistry. Every hook has a default, so an
 * implementer overrides only what it needs, and a parseWebScheme that returns true stops
 * ServiceRegistry's dispatch.
 */
package app.web

import android.view.ViewGroup
import com.obvavex.base.components.PlaceholderHolder
import com.obvavex.base.components.anim.BasePlayerView

interface WebSchemeHandler {
    fun parseWebScheme(host: String, params: Map<String, String>): Boolean = false

    fun onLogChanged(logged: Boolean) {}

    fun onLoad() {}

    fun onInit() {}

    fun onHomeChanged(visible: Boolean) {}

    fun handleGlobalMessage(code: Int, params: Map<String, Any?>): Boolean = false

    fun handleGlobalAnimation(parent: ViewGroup, params: PlaceholderHolder): BasePlayerView? = null
}
