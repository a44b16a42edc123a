/*
 * Titled list dialog: show stores the title and items, then the first show runs bindView, which
 * inflates one row per item and hands each to bindItem with its index.
 */
package dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvavex.base.R

/**
 * A titled list: each item is inflated from getLayoutId and bound by bindItem.
 */
abstract class ListSelectDialog<T>(context: Context) : BaseDialog(context) {
    private var title: String = ""
    private var items: List<T> = emptyList()

    abstract fun getLayoutId(): Int

    abstract fun bindItem(view: View, item: T, index: Int)

    override fun layoutRes() = R.layout.dialog_list

    override fun bindView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tvTitle).text = title
        val container = rootView.findViewById<LinearLayout>(R.id.llItems)
        items.forEachIndexed { index, item ->
            val view = layoutInflater.inflate(getLayoutId(), container, false)
            // Attached before bindItem, so the row already has its parent when it is bound.
            container.addView(view)
            bindItem(view, item, index)
        }
    }

    fun show(title: String, list: List<T>?) {
        this.title = title
        // Null shows the title over an empty list; rows are built only once, so a later show on
        // the same dialog keeps the old rows.
        items = list ?: emptyList()
        show()
    }
}
