/*
 * Casts Glide's request manager for the activity to PageState; any other type throws.
 */
package imageloader

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide

object ImageLoader {
    fun with(activity: FragmentActivity): PageState = Glide.with(activity) as PageState
}
