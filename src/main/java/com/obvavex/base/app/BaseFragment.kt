/*
 * Fragment base whose onDestroyView unregisters each entry of its delegates map from the shared
 * PermissionConstants instance under that entry's key, then empties the map; nothing happens while
 * the map is null.
 */
package com.obvavex.base.app

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.obvavex.base.components.PermissionConstants

open class BaseFragment : Fragment() {
    private var clearOnDestroy = true
    private var viewCreated = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
    }
    private var delegates: MutableMap<Int, PermissionConstants.Delegate>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        delegates?.forEach {
            PermissionConstants.getInstance().unregister(it.key, it.value)
        }
        delegates?.clear()
    }
}
