/*
 * Static entry point for the photo album. openAlbum stores the activity's Application the first
 * time it is called and returns an AlbumBuilder for the pick. setEngine registers the image engine
 * on AlbumBuilder for every later album. recycleBitmap passes the bitmap to WatermarkUtil, and
 * getApp hands back the stored Application.
 */
package app.album;

import app.callback.CallbackMarker;

import app.listener.ImageEngine;

import com.obvavex.base.util.WatermarkUtil;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.builder.AlbumBuilder;

public final class AlbumLauncher {

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    public static AlbumBuilder openAlbum(final FragmentActivity activity,
                                         final boolean takePhoto,
                                         @NonNull final CallbackMarker callback) {

        if (null == application) {
            application = activity.getApplication();
        }

        return AlbumBuilder.createAlbum(activity, takePhoto, callback);

    }

    public static void setEngine(final ImageEngine imageEngine) {
        AlbumBuilder.setImageEngine(imageEngine);
    }

    public static void recycleBitmap(final Bitmap bitmap) {
        WatermarkUtil.recycleBitmap(bitmap);
    }

    /**
     * Throws NullPointerException until openAlbum has run at least once, because that is the only
     * place the field is set.
     */
    public static Application getApp() {

        if (null == application) {
            throw new NullPointerException("the sApp is null.");
        }

        return application;
    }

}
