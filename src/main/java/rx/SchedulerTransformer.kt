/*
 * A reusable thread switch for Single chains, applied with compose.
 */
package rx

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the work on the IO scheduler and hands the result to the main thread.
 */
class SchedulerTransformer<T> : SingleTransformer<T, T> {
    /**
     * observeOn affects only later operators, so anything chained after compose also runs on the
     * main thread.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
