/*
 * Offers an update through ConfirmDialog; a forced update hides the cancel button and makes the
 * dialog non-cancelable, leaving the update button as the only way to close it.
 */
package dialog

import android.app.Activity
import com.obvavex.base.components.AppUpdateManager
import com.obvavex.base.library.ResultCallback
import com.obvavex.base.model.entity.AppVersion

/**
 * Offers a new version: update starts the download; a forced update has no later button.
 */
class InstallDialog(
    private val activity: Activity,
    private val version: AppVersion,
    private val callback: ResultCallback<Void>?
) {
    fun show(forceUpdate: Boolean) {
        ConfirmDialog(
            activity, "发现新版本 v${version.versionName}", if (forceUpdate) null else "稍后再说", "立即更新", !forceUpdate,
            object : ConfirmDialog.Callback() {
                override fun onConfirm() {
                    AppUpdateManager.startDownload(version)
                    // Both paths pass null, so the callback learns only that the dialog closed,
                    // not which choice was made.
                    callback?.onResult(null)
                }

                override fun onCancel() {
                    callback?.onResult(null)
                }
            }).display()
    }
}
