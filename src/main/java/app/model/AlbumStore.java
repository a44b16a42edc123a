/*
 * A list of albums unique by name: both add paths skip a name that findAlbum already finds, so the
 * first cover given for a name stays.
 */
package app.model;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The albums in display order; an album name appears once, covered by its first photo.
 */
public class AlbumStore {
    public final ArrayList<Album> albums = new ArrayList<>();

    public void addAlbum(String name, Uri coverImageUri, String coverImagePath) {
        insertAlbum(name, coverImageUri, coverImagePath, albums.size());
    }

    public void insertAlbum(String name, Uri coverImageUri, String coverImagePath, int position) {
        if (findAlbum(name) == null) {
            // Clamps positions past the end to an append: position 9 with 3 albums inserts at
            // index 3.
            albums.add(Math.min(position, albums.size()), new Album(name, coverImageUri, coverImagePath));
        }
    }

    public Album findAlbum(String name) {
        for (Album album : albums) {
            if (album.name.equals(name)) {
                return album;
            }
        }
        // No album with that name gives null.
        return null;
    }

    public Album getAlbum(int index) {
        return albums.get(index);
    }

    public void clear() {
        albums.clear();
    }
}
