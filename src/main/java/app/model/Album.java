/*
 * Pairs a name and a cover, both fixed at construction, with a list that addPhoto grows in call
 * order; the list is public and mutable, so other code may also change it.
 */
package app.model;

import android.net.Uri;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

/**
 * One folder of the album screen, with the cover it was created with.
 */
public class Album {
    public final String name;
    public final Uri coverImageUri;
    public final String coverImagePath;
    public final ArrayList<Photo> photos = new ArrayList<>();

    public Album(String name, Uri coverImageUri, String coverImagePath) {
        this.name = name;
        this.coverImageUri = coverImageUri;
        this.coverImagePath = coverImagePath;
    }

    public void addPhoto(Photo photo) {
        photos.add(photo);
    }
}
