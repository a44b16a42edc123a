/*
 * Zero-argument callback object whose invoke has no effect.
 */
package com.obvavex.base.network

object ObserveResponseCallback4 : ()->Unit {
    override fun invoke() {

    }
}
