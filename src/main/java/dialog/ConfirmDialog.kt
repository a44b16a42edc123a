/*
 * Two-button dialog on dialog_confirm: each button dismisses first and then reports, and a cancel
 * by back press or outside tap also reports onCancel.
 */
package dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.obvavex.base.R

/**
 * A message with a cancel and a confirm button; the callback hears which one was pressed.
 */
open class ConfirmDialog(
    context: Context,
    private val content: CharSequence,
    private val cancel: String?,
    private val ensure: String,
    private val cancelable: Boolean,
    private val callback: Callback?
) : BaseDialog(context) {

    abstract class Callback {
        abstract fun onConfirm()
        abstract fun onCancel()
    }

    override fun layoutRes() = R.layout.dialog_confirm

    /**
     * Passed to BaseDialog, so false blocks both back and outside taps.
     */
    override fun isCancelable() = cancelable

    override fun bindView(rootView: View) {
        rootView.findViewById<TextView>(R.id.tvContent).text = content
        rootView.findViewById<TextView>(R.id.btnEnsure).apply {
            text = ensure
            setOnClickListener { dismiss(); callback?.onConfirm() }
        }
        rootView.findViewById<TextView>(R.id.btnCancel).apply {
            // A null label hides the button, giving a single-button dialog.
            if (cancel == null) visibility = View.GONE
            text = cancel
            setOnClickListener { dismiss(); callback?.onCancel() }
        }
        // dismiss from the buttons does not fire this listener, so each way out reports exactly
        // once.
        setOnCancelListener { callback?.onCancel() }
    }

    fun display() = show()
}
