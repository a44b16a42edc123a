// Stand-in for EasyPhotos' album builder (its album screens are not served by any registry): it
// keeps what the album was opened with and the image engine.
package com.huantansheng.easyphotos.builder;

import androidx.fragment.app.FragmentActivity;

import app.callback.CallbackMarker;
import app.listener.ImageEngine;

public class AlbumBuilder {
    private static ImageEngine imageEngine;

    public final FragmentActivity activity;
    public final boolean takePhoto;
    public final CallbackMarker callback;

    private AlbumBuilder(FragmentActivity activity, boolean takePhoto, CallbackMarker callback) {
        this.activity = activity;
        this.takePhoto = takePhoto;
        this.callback = callback;
    }

    public static AlbumBuilder createAlbum(FragmentActivity activity, boolean takePhoto, CallbackMarker callback) {
        return new AlbumBuilder(activity, takePhoto, callback);
    }

    public static void setImageEngine(ImageEngine engine) {
        imageEngine = engine;
    }
}
