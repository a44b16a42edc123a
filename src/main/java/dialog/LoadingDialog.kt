/*
 * Spinner with idempotent show and hide; the released flag turns later showLoading calls into
 * no-ops.
 */
package dialog

import android.content.Context
import android.view.View
import com.obvavex.base.R

/**
 * A spinner shown while a page loads; release closes it for good.
 */
class LoadingDialog(context: Context) : BaseDialog(context) {
    private var released = false

    override fun layoutRes() = R.layout.dialog_loading

    override fun bindView(rootView: View) {}

    fun showLoading() {
        if (!released && !isShowing) show()
    }

    fun hideLoading() {
        if (isShowing) dismiss()
    }

    fun release() {
        // Setting the flag first means no later showLoading can reopen it.
        released = true
        hideLoading()
    }
}
