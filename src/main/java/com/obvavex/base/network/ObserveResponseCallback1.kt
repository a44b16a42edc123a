/*
 * Zero-argument callback object whose invoke has no effect.
 */
package com.obvavex.base.network

object ObserveResponseCallback1 : ()->Unit {
    override fun invoke() {

    }
}
