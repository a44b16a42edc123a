/*
 * One shared instance from getInstance keeps, for each code, its delegates in registration order.
 */
package com.obvavex.base.components

/**
 * App-wide event codes and the delegates registered for them; post hands an event to every
 * delegate of its code.
 */
class PermissionConstants private constructor() {

    fun interface Delegate {
        fun onEvent(code: Int, data: Any?)
    }

    private val delegates = LinkedHashMap<Int, MutableList<Delegate>>()

    fun register(code: Int, delegate: Delegate) {
        val list = delegates.getOrPut(code) { mutableListOf() }
        // A delegate already on a code is not added again, so one post calls it once.
        if (!list.contains(delegate)) list.add(delegate)
    }

    fun unregister(code: Int, delegate: Delegate) {
        delegates[code]?.remove(delegate)
    }

    fun post(code: Int, data: Any? = null) {
        // Calls a copy of the list, so a delegate that unregisters during onEvent does not disturb
        // the loop; a code with no delegates does nothing.
        delegates[code]?.toList()?.forEach { it.onEvent(code, data) }
    }

    companion object {
        const val STORAGE_REQUEST = 1001
        const val WEB_RELOAD = 1002
        const val USER_UPDATED = 1003
        const val OPEN_LOGIN = 1004

        private val instance = PermissionConstants()

        @JvmStatic
        fun getInstance() = instance
    }
}
