/*
 * Attach one per page to its lifecycle: registerDelegates records each code and delegate pair as
 * it registers it with PermissionConstants, so onFinish can undo exactly those pairs, and
 * bindScope keeps a single scope that currentScope hands out.
 */
package com.obvavex.base.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obvavex.base.components.PermissionConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * Holds a page's event delegates and its bound coroutine scope; when the page finishes or is
 * destroyed the delegates are unregistered and the scope cancelled.
 */
class DefaultLifecycleObserver(val pageClassName: String) : LifecycleEventObserver {
    /**
     * One pair per code, so a delegate registered for three codes is stored three times.
     */
    private val delegates = mutableListOf<Pair<Int, PermissionConstants.Delegate>>()
    private var scope: CoroutineScope? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // onFinish may also be called directly; a second call finds an empty list and no scope, so
        // it does nothing.
        if (event == Lifecycle.Event.ON_DESTROY) onFinish()
    }

    fun onFinish() {
        delegates.forEach { PermissionConstants.getInstance().unregister(it.first, it.second) }
        delegates.clear()
        scope?.cancel()
        scope = null
    }

    fun bindScope(scope: CoroutineScope) {
        // Replaces an earlier scope without cancelling it.
        this.scope = scope
    }

    /**
     * The bound scope while it is still active; a finished one is not handed out again.
     */
    fun currentScope(): CoroutineScope? = scope?.takeIf { it.isActive }

    fun registerDelegates(codes: IntArray, delegate: PermissionConstants.Delegate) {
        for (code in codes) {
            PermissionConstants.getInstance().register(code, delegate)
            delegates.add(code to delegate)
        }
    }
}
