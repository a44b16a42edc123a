package com.obvavex.base.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.obvavex.base.app.BaseActivity
import dialog.ActionSheetDialog
import io.reactivex.disposables.OooO0O0_2
import media.storage.MediaFileManager
import o0000o.OooO_2
import o0000o0O.oo000o_2

class SaveBitmapAction(private val context: Context, private val bitmap: Bitmap?) :
    ActionSheetDialog.ItemAction() {

    @SuppressLint("CheckResult")
    override fun run() {
        val activity = context as BaseActivity
        activity.checkStoragePermissions { success ->
            onPermissionResult(bitmap, success)
        }
    }

    private fun onPermissionResult(bitmap: Bitmap?, success: Boolean) {
        // A denied permission does nothing and shows no message.
        if (success) {
            // The value returned by this chain is passed to ignoreResult and discarded.
            oo000o_2.ʼ { createSaveTask(bitmap) }.ˎ(o000O000.OooO00o.ʻ()).ʾ(OooO_2.ʻ())
                .ˉ { ignoreResult(it) }
        }
    }

    private fun createSaveTask(bitmap: Bitmap?): OooO0O0_2? {
        // async = false makes saveImage do its work inside the task built here rather than
        // starting its own.
        return MediaFileManager.saveImage(bitmap = bitmap, async = false
        ) { saveOK ->
            onSaveDone(saveOK)
        }
    }

    private fun onSaveDone(success: Boolean) {
        // Resets the current activity through AndroidUtils before the result toast is shown.
        CommUtil.hideLoading()
        CommUtil.showToast(if (success) "已保存到相册" else "照片保存失败")
    }

    private fun ignoreResult(result: OooO0O0_2?) {}
}
