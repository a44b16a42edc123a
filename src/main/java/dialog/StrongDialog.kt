/*
 * Single-button ConfirmDialog: the null cancel label hides the second button, and cancels by back
 * press or outside tap are ignored.
 */
package dialog

import android.content.Context

/**
 * A message with one button; onEnsure runs when it is pressed.
 */
class StrongDialog(
    context: Context,
    content: CharSequence,
    ensure: String,
    cancelable: Boolean,
    onEnsure: () -> Unit
) : ConfirmDialog(context, content, null, ensure, cancelable, object : Callback() {
    override fun onConfirm() = onEnsure()
    override fun onCancel() {}
})
