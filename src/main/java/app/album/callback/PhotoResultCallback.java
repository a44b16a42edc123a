/*
 * Abstract callback for the result of a photo pick: the selected Photo entries, a list of path
 * strings and the isOriginalImg flag.
 */
package app.album.callback;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public abstract class PhotoResultCallback {
    /**
     * Photo Select callback.
     *
     * @param selectedPhotos Selected Photos.
     */
    public abstract void onPhotosSelected(ArrayList<Photo> selectedPhotos,
                                          ArrayList<String> selectedPathList,
                                          boolean isOriginalImg);
}
