/*
 * Opens web pages. The agreement and privacy pages go straight to WebViewActivity with URLs from
 * HostConfig. Any other URL is handed to HomeService, and nothing happens when no HomeService
 * instance exists.
 */
package app.service

import android.content.Context
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.model.HostConfig
import com.obvavex.base.module.service.HomeService

internal object Navigator {
    fun openAgreementPage(context: Context) {
        WebViewActivity.start(context, HostConfig.getAgreementUrl())
    }

    fun openPrivacyPage(context: Context) {
        WebViewActivity.start(context, HostConfig.getPrivacyUrl())
    }

    fun openWebPage(context: Context, url: String) {
        HomeService.getInstance()?.openWebPage(context, url)
    }
}
