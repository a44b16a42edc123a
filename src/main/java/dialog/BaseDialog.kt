/*
 * Base for the app's dialogs: onCreate, which runs on the first show, inflates the subclass
 * layout, sets it as content, applies the cancel settings, then calls bindView.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window

/**
 * A dialog built from a layout: bindView wires the inflated views, and the two cancel switches
 * decide whether back and outside taps close it.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun layoutRes(): Int

    abstract fun bindView(rootView: View)

    open fun isCancelable() = true

    open fun isOutsideCancelable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView = layoutInflater.inflate(layoutRes(), null)
        setContentView(rootView)
        setCancelable(isCancelable())
        // Outside taps close the dialog only if it is cancelable at all.
        setCanceledOnTouchOutside(isCancelable() && isOutsideCancelable())
        bindView(rootView)
    }
}
