/*
 * Splits a job into doInBackground, which produces a value, and onSuccess, which receives it.
 */
package com.obvavex.base.library

/**
 * Work run off the main thread by CommUtil.runOnWorkThread, whose result comes back to onSuccess.
 */
interface Cancellable<T> {
    fun doInBackground(): T

    fun onSuccess(data: T)

    /**
     * Work that can stop early overrides this; by default there is nothing to stop.
     */
    fun cancel() {}
}
