/*
 * Stamps an icon near the bottom-right corner of a bitmap and frees bitmaps.
 */
package com.obvavex.base.util

import android.graphics.Bitmap
import android.graphics.Canvas
import com.obvavex.base.R
import com.obvavex.base.library.AndroidUtils

object WatermarkUtil {
    /**
     * 在图片右下角绘制水印图标，水印比原图大时返回 null
     */
    fun addWatermark(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) return null
        val watermark: Bitmap? =
            AndroidUtils.getBitmap(R.mipmap.ic_add_album)
        if (watermark != null && watermark.width <= bitmap.width && watermark.height <= bitmap.height) {
            val width = bitmap.width
            val height = bitmap.height
            // A mutable input is drawn on in place and returned itself; an immutable one is first
            // copied into a new ARGB_8888 bitmap of the same size.
            val mutable: Bitmap = if (bitmap.isMutable) {
                bitmap
            } else {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                    val canvas = Canvas(it)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
            }
            val canvas = Canvas(mutable)
            // Example: a 1080x1920 image with a 120-px-wide icon puts the icon's top-left corner
            // at (910, 1820), 50 px in from the right edge and 100 px up from the bottom.
            canvas.drawBitmap(
                watermark,
                (width - watermark.width - 50).toFloat(),
                (height - 100).toFloat(),
                null
            )
            recycleBitmap(watermark)
            return mutable
        }
        return null
    }

    @JvmStatic
    fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

}
