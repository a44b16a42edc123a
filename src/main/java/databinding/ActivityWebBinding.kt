/*
 * Binds the activity_web layout: inflate creates the root without attaching it, and the
 * constructor fetches a web view, an empty-state view and two frame containers by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.obvavex.base.R

class ActivityWebBinding(val root: View) {
    val vEmpty: View = root.findViewById(R.id.vEmpty)
    val webView: WebView = root.findViewById(R.id.webView)
    val customViewContainer: FrameLayout = root.findViewById(R.id.customViewContainer)
    val flSwitch: FrameLayout = root.findViewById(R.id.flSwitch)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityWebBinding(inflater.inflate(R.layout.activity_web, null, false))
    }
}
