/*
 * Action-sheet item that saves an image from a URL: after storage permission is granted it asks
 * MediaFileManager to save the URL asynchronously. If that fails, it loads the URL with Glide and
 * saves the decoded bitmap instead. A toast appears only when one of these paths reports a result;
 * a denied permission does nothing.
 */
package com.obvavex.base.util

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.app.BaseActivity
import dialog.ActionSheetDialog
import media.storage.MediaFileManager

class SaveImageUrlAction(private val context: Context, private val url: String?) :
    ActionSheetDialog.ItemAction() {

    override fun run() {
        // Throws ClassCastException for any context that is not a BaseActivity.
        val activity = context as BaseActivity
        activity.checkStoragePermissions { success ->
            saveAfterPermission(url, context, success)
        }
    }

    private fun saveAfterPermission(url: String?, context: Context, success: Boolean) {
        if (success) {
            MediaFileManager.saveImage(url = url, async = true) { saveOK ->
                saveAfterCheck(context, url, saveOK)
            }
        }
    }

    private fun saveAfterCheck(context: Context, url: String?, success: Boolean) {
        if (success) {
            CommUtil.showToast("已保存到相册")
        } else {
            // 直接保存失败时，先用 Glide 下载图片再保存
            val state = (context as BaseActivity).getActivityHelper()
            // A page that is finishing has no request manager, so nothing is loaded and no toast
            // shows. Only a delivered bitmap leads to a result message.
            if (state != null) {
                // DiskCacheStrategy.ALL caches both the downloaded data and the decoded resource,
                // so a repeat attempt for the same url can skip the network.
                state.requestBuilder().diskCacheStrategy(DiskCacheStrategy.ALL).load(url).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        MediaFileManager.saveImage(bitmap = resource, async = true) { saveOK ->
                            onSaved(saveOK)
                        }
                    }

                    private fun onSaved(saved: Boolean) {
                        CommUtil.showToast(if (saved) "已保存到相册" else "照片保存失败")
                    }

                })
            }

        }
    }
}
