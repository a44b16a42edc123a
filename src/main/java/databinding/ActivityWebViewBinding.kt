/*
 * Binds the activity_web_view layout, a web view with back and share controls; each lookup is
 * typed non-null, so a missing id throws when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import com.obvavex.base.R

class ActivityWebViewBinding(val root: View) {
    val webView: WebView = root.findViewById(R.id.webView)
    val btnBack: View = root.findViewById(R.id.btnBack)
    val btnShare: View = root.findViewById(R.id.btnShare)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityWebViewBinding(inflater.inflate(R.layout.activity_web_view, null, false))
    }
}
