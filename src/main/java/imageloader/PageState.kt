/*
 * RequestManager subclass that passes its four constructor arguments straight to Glide's base
 * class and adds requestBuilder, which starts a load decoded as a Bitmap.
 */
package imageloader

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.manager.Lifecycle
import com.bumptech.glide.manager.RequestManagerTreeNode

/**
 * The app's Glide request manager, one per page, built by com.bumptech.glide.GeneratedRequestManagerFactory.
 */
class PageState(
    glide: Glide,
    lifecycle: Lifecycle,
    treeNode: RequestManagerTreeNode,
    context: Context
) : RequestManager(glide, lifecycle, treeNode, context) {

    fun requestBuilder(): RequestBuilder<Bitmap> = asBitmap()
}
