/*
 * Lists the added texts plus a trailing cancel row in the shared list layout, with its title
 * hidden; every row closes the sheet, and every row except cancel runs the one stored action.
 */
package dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obvavex.base.R

/**
 * A sheet of choices; picking one closes the sheet and runs the action.
 */
class ActionSheetDialog(context: Context) : BaseDialog(context) {
    private val items = mutableListOf<String>()
    private var action: ItemAction? = null

    abstract class ItemAction {
        abstract fun run()
    }

    /**
     * Add items before the first show: bindView runs from onCreate, once per dialog.
     */
    fun addItem(text: String) = apply { items.add(text) }

    override fun layoutRes() = R.layout.dialog_list

    override fun bindView(rootView: View) {
        rootView.findViewById<View>(R.id.tvTitle).visibility = View.GONE
        val container = rootView.findViewById<LinearLayout>(R.id.llItems)
        (items + "取消").forEachIndexed { index, text ->
            val view = layoutInflater.inflate(R.layout.view_item_single_text, container, false)
            view.findViewById<TextView>(R.id.tvItemName).text = text
            view.setOnClickListener {
                dismiss()
                // Cancel sits at index items.size: with two items, rows 0 and 1 run the action and
                // row 2 only closes.
                if (index < items.size) action?.run()
            }
            container.addView(view)
        }
    }

    fun show(action: ItemAction) {
        this.action = action
        show()
    }
}
