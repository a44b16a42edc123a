// Stand-in for EasyPhotos' media item (not served by any registry).
package com.huantansheng.easyphotos.models.album.entity;

import android.net.Uri;

public class Photo {
    public final String name;
    public final String path;
    public final Uri uri;
    public final long time;
    public final int width;
    public final int height;
    public final long size;
    public final long duration;
    public final String type;

    public Photo(String name, String path, Uri uri, long time, int width, int height, long size,
                 long duration, String type) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.time = time;
        this.width = width;
        this.height = height;
        this.size = size;
        this.duration = duration;
        this.type = type;
    }
}
