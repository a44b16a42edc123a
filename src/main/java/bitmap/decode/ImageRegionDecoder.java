/*
 * Reports an image's full size for a Uri and decodes rectangular regions at a chosen sample size.
 */
package bitmap.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

public interface ImageRegionDecoder {
    @NonNull
    Point getSize(Context context, @NonNull Uri uri) throws Exception;
    /**
     * Unlike getSize, declares no checked exceptions.
     */
    @NonNull
    Bitmap decodeRegion(@NonNull Rect rect, int sampleSize);
    boolean isReady();
    void recycle();
}
