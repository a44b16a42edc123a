/*
 * Inflates watch_history into a given parent and uses that parent as the binding's root.
 */
package binding

import android.view.LayoutInflater
import android.view.ViewGroup
import com.obvavex.base.R

/**
 * Binding of the merge layout watch_history, whose views go straight into the parent.
 */
class WatchHistoryBinding(val root: ViewGroup) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): WatchHistoryBinding {
            // With a parent given, inflate attaches the merge layout's children to it directly.
            inflater.inflate(R.layout.watch_history, parent)
            return WatchHistoryBinding(parent)
        }
    }
}
