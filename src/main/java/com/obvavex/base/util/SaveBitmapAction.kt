/*
 * Action-sheet item that saves a bitmap to the album: run asks the hosting BaseActivity for
 * storage permission. When permission is granted, a blocking save runs on an RxJava IO thread, and
 * onSaveDone hides loading and shows a result toast. A denied permission ends silently.
 */
package com.obvavex.base.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import com.obvavex.base.app.BaseActivity
import dialog.ActionSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import media.storage.MediaFileManager

class SaveBitmapAction(private val context: Context, private val bitmap: Bitmap?) :
    ActionSheetDialog.ItemAction() {

    @SuppressLint("CheckResult")
    override fun run() {
        // Throws ClassCastException if the context is not a BaseActivity; saveBitmapToAlbum only
        // creates this action for one.
        val activity = context as BaseActivity
        activity.checkStoragePermissions { success ->
            onPermissionResult(bitmap, success)
        }
    }

    private fun onPermissionResult(bitmap: Bitmap?, success: Boolean) {
        if (success) {
            Observable.fromCallable { createSaveTask(bitmap) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { ignoreResult(it) }
        }
    }

    private fun createSaveTask(bitmap: Bitmap?): Disposable? {
        // async = false keeps the save inside the IO-thread callable; the Disposable it returns is
        // delivered to the main thread and dropped.
        return MediaFileManager.saveImage(bitmap = bitmap, async = false
        ) { saveOK ->
            onSaveDone(saveOK)
        }
    }

    private fun onSaveDone(success: Boolean) {
        CommUtil.hideLoading()
        CommUtil.showToast(if (success) "已保存到相册" else "照片保存失败")
    }

    private fun ignoreResult(result: Disposable?) {}
}
