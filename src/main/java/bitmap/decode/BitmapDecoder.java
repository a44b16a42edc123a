package bitmap.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Takes in a {@link Context} and {@link Uri} and maps them to a {@link Bitmap}.
 */
public interface BitmapDecoder {
    /**
     * Decodes a {@link Bitmap} from the given {@link android.net.Uri} and returns the decoded
     * {@link Bitmap}.
     *
     * @param context   A context.
     * @param uri  A uri.
     */
    @NonNull
    Bitmap decode(Context context, @NonNull Uri uri) throws Exception;
}
