/*
 * Glide listener that hides a page's loading spinner once its image request ends, whether the
 * image loaded or failed.
 */
package com.obvavex.base.activity

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obvavex.base.view.LoadingView

class PhotoLoadListener(private val loadingView: LoadingView) :
    RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        loadingView.hide()
        // True marks the failure as handled, so Glide does not call the target's own onLoadFailed.
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        loadingView.hide()
        // False lets Glide go on and set the drawable on the target as usual.
        return false
    }

}
