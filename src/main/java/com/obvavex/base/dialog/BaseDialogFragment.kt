/*
 * A base dialog fragment whose subclasses supply content by a layout id or by building a view,
 * then set that view up in initView. Window size, gravity, animation, focus and full-screen style
 * come from overridable hooks, applied in onCreate and onStart. Cancelling or dismissing the
 * dialog clears the views map through onDismiss.
 */
package com.obvavex.base.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.obvavex.base.R

@Suppress("unused")
abstract class BaseDialogFragment : DialogFragment() {
    private var contentView: View? = null

    // 标记是否已经创建过视图
    private var viewCreated: Boolean = false

    /**
     * Holds views keyed by Int for subclasses. It is emptied by clearViews whenever the view is
     * destroyed or the dialog is dismissed.
     */
    val views: MutableMap<Int, View> = mutableMapOf()

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, so isFullScreen is read once
        // per creation. hasBackground picks between the two full-screen styles.
        if (isFullScreen) {
            setStyle(
                STYLE_NO_TITLE,
                if (hasBackground()) R.style.DialogFullScreen else R.style.DialogFullScreenWithoutBg
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Any id above 0 wins. With the default 0 the view comes from createContentView, which may
        // return null and leave the fragment without a content view.
        contentView = if (getLayoutId() > 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else {
            createContentView()
        }
        contentView?.isClickable = false
        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onStart() {
        super.onStart()

        val window = dialog?.window
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setBackgroundDrawable(ColorDrawable(0x00000000))
            val attributes = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Width is always MATCH_PARENT. Only height, gravity and animation come from the
            // hooks.
            attributes.height = getWindowHeight()
            attributes.gravity = getGravity()
            attributes.windowAnimations = getWindowAnimations()

            if (!isFocusable()) {
                // Plain assignment leaves FLAG_NOT_FOCUSABLE as the only window flag. The dim is
                // also removed, and touches outside no longer cancel the dialog.
                attributes.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                it.setDimAmount(0f)
                dialog!!.setCanceledOnTouchOutside(false)
            }

            it.attributes = attributes
        }

        // Both cancel and dismiss route to onDismiss. A cancel is followed by a dismiss, so
        // onDismiss can run twice for one close.
        dialog?.setOnCancelListener {
            onDismiss()
        }
        dialog?.setOnDismissListener {
            onDismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        viewCreated = true
    }

    open fun onDismiss() {
        // 清理资源
        onDestroyView()
    }

    // 抽象方法，确保子类初始化视图
    abstract fun initView(view: View)

    open fun getLayoutId(): Int {
        return 0
    }

    open fun createContentView(): View? {
        return null
    }

    open fun clearViews() {
        views.clear()
    }

    open val isFullScreen: Boolean
        get() = false

    open fun hasBackground(): Boolean {
        return true
    }

    open fun getWindowAnimations(): Int {
        return android.R.style.Animation_Dialog
    }

    open fun getWindowHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun getGravity(): Int {
        return Gravity.CENTER
    }

    open fun isFocusable(): Boolean {
        return true
    }
}
