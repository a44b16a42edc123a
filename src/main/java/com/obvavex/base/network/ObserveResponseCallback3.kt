/*
 * Callback that receives a RequestException and ignores it.
 */
package com.obvavex.base.network

object ObserveResponseCallback3: (RequestException)->Unit {
    override fun invoke( it: RequestException) {}
}
