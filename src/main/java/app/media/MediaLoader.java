/*
 * Loads images and videos from the external MediaStore files table that match the static
 * MediaFilter settings, and sorts each accepted row into albums held in albumStore. startLoad sets
 * the loading flag and runs doLoad on TaskExecutor, which clears the store and then calls
 * queryPhotos. The row loop checks the flag before each step, so reset ends a load early and also
 * drops the shared instance. LoadCallback is told as rows pile up, and getFolders and getPhotos
 * read albumStore directly.
 */
package app.media;

import app.model.Album;
import app.model.AlbumStore;

import app.config.MediaFilter;

import app.task.TaskExecutor;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.obvavex.album.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * MediaLoader to listFiles those photo and video
 */
public class MediaLoader {

    /**
     * Shared instance, built lazily by getInstance and set back to null by reset, so the next
     * getInstance call creates a fresh loader with an empty store.
     */
    public static MediaLoader instance;

    /**
     * Every load queries this one table. Per-item URIs are built later from the image or video
     * collection that matches each row's MIME type.
     */
    private static final Uri contentUri = MediaStore.Files.getContentUri("external");
    private static final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Images.Media.ORIENTATION

    };

    /**
     * Written by the loading thread and read by getFolders and getPhotos. doLoad clears it at the
     * start of every load.
     */
    public AlbumStore albumStore = new AlbumStore();

    /**
     * Is iterating loading media flag.
     */
    private volatile boolean loading = false;

    private MediaLoader() {
    }

    public static MediaLoader getInstance() {
        if (null == instance) {
            synchronized (MediaLoader.class) {
                if (null == instance) {
                    instance = new MediaLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Order matches the two placeholders in the image-and-video selection: the image type first,
     * then the video type.
     */
    private static final String[] mediaTypeArgs = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};

    /**
     * Builds the video duration bound. With minDuration 3000 and maxDuration 60000 it gives "3000
     * <= duration and duration <= 60000". With minDuration 0 the lower bound turns strict, "0 <
     * duration", so zero-length videos are left out.
     */
    private String buildDurationSelection() {
        return String.format(Locale.getDefault(), "%d <%s duration and duration <= %d",
                MediaFilter.minDuration,
                (MediaFilter.minDuration == 0) ? "" : "=",
                MediaFilter.maxDuration);
    }

    /**
     * Picks one selection per filter mode, and every mode keeps size strictly between minSize and
     * maxSize. The GIF-only branch needs showGif as well; otherwise the next checks run in turn.
     * If none matches, a RuntimeException stops the load before any query.
     */
    private void queryPhotos(Context context, LoadCallback cb) {
        String selection;
        String[] selectionArgs;
        if (MediaFilter.isOnlyGif() && MediaFilter.showGif) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + "> " + MediaFilter.minSize + " AND " + MediaStore.MediaColumns.SIZE + "< " + MediaFilter.maxSize + " AND " + MediaStore.MediaColumns.MIME_TYPE + "=='image/gif'";
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else if (MediaFilter.isOnlyImage()) {
            selection = MediaFilter.showGif ? (MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + "> " + MediaFilter.minSize + " AND " + MediaStore.MediaColumns.SIZE + "< " + MediaFilter.maxSize) :
                    (MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + "> " + MediaFilter.minSize + " AND " + MediaStore.MediaColumns.SIZE + "< " + MediaFilter.maxSize + " AND " + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif'");
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        } else if (MediaFilter.isOnlyVideo()) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + "> " + MediaFilter.minSize + " AND " + MediaStore.MediaColumns.SIZE + "< " + MediaFilter.maxSize + " AND " + buildDurationSelection();
            selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        } else if (MediaFilter.isImageAndVideo()) {
            // SQL AND binds tighter than OR, so the image term keeps its optional non-GIF test and
            // the video term keeps its duration test inside the parentheses. The size bounds
            // outside them apply to both.
            selection = '(' + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + (MediaFilter.showGif ? "" : (" AND " + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif'")) + " OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + buildDurationSelection() + ") AND "
                    + MediaStore.MediaColumns.SIZE + "> " + MediaFilter.minSize + " AND " + MediaStore.MediaColumns.SIZE + "< " + MediaFilter.maxSize;
            selectionArgs = mediaTypeArgs;
        } else {
            throw new RuntimeException("filter types error, please check your filter method! ");
        }

        // Rows come back newest first. A null cursor ends the load with no callback at all.
        Cursor data = context.getContentResolver().query(contentUri, projection, selection, selectionArgs,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (null != data) {
            if (data.moveToFirst()) {
                final String allFolderName = getAllFolderName(context);
                final String videoFolderName = context.getString(R.string.selector_folder_video_easy_photos);
                int idCol = data.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int pathCol = data.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int nameCol = data.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int bucketDisplayNameCol = data.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
                int modifiedCol = data.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int mimeTypeCol = data.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                int sizeCol = data.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int durationCol = data.getColumnIndex(MediaStore.MediaColumns.DURATION);
                int imageWidthCol = data.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
                int imageHeightCol = data.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
                int orientationCol = data.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int count = 0;
                // True only when the all-items album and the video album share a name, as in
                // video-only mode. In that case videos are not added a second time under the same
                // name.
                boolean shouldCheckAll = videoFolderName.equals(allFolderName);
                do {
                    long id = data.getLong(idCol);
                    String mimeType = data.getString(mimeTypeCol);
                    String displayName = data.getString(nameCol);
                    String bucketDisplayName = data.getString(bucketDisplayNameCol);
                    int orientation = data.getInt(orientationCol);
                    int imageWidth, imageHeight;
                    // A rotated image reports sideways dimensions. A 4000 by 3000 row with
                    // orientation 90 is stored as 3000 wide and 4000 high before the size filter.
                    if (orientation == 90 || orientation == 270) {
                        imageWidth = data.getInt(imageHeightCol);
                        imageHeight = data.getInt(imageWidthCol);
                    } else {
                        imageWidth = data.getInt(imageWidthCol);
                        imageHeight = data.getInt(imageHeightCol);
                    }
                    long size = data.getLong(sizeCol);
                    long modified = data.getLong(modifiedCol);
                    long duration = data.getLong(durationCol);
                    // These are substring tests, so "image/gif" sets both isImage and isGif.
                    boolean isVideo = mimeType.contains("video");
                    boolean isImage = mimeType.contains("image");
                    boolean isGif = mimeType.contains("gif");
                    Uri uri;
                    if (isImage || isGif) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if (isVideo) {
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Files.getContentUri("external");
                    }
                    String path = data.getString(pathCol);
                    Uri itemUri = ContentUris.withAppendedId(uri, id);
                    Photo photo = new Photo(displayName, path, itemUri, modified, imageWidth, imageHeight, size, duration, mimeType);
                    // A width or height of 0 is treated as unknown and passes. With minWidth 100,
                    // widths 0 and 120 are kept and 80 is skipped.
                    if ((imageWidth == 0 || imageWidth >= MediaFilter.minWidth) && (imageHeight == 0 || imageHeight >= MediaFilter.minHeight)) {
                        albumStore.addAlbum(allFolderName, itemUri, path);
                        albumStore.findAlbum(allFolderName).addPhoto(photo);
                        // Each accepted row goes into the all-items album and its own bucket's
                        // album. Videos also go into the separate video album when videos are
                        // shown, through insertAlbum with 1.
                        if (mimeType.contains("video") && MediaFilter.isShowVideo() && !shouldCheckAll) {
                            albumStore.insertAlbum(videoFolderName, itemUri, path, 1);
                            albumStore.findAlbum(videoFolderName).addPhoto(photo);
                        }
                        albumStore.addAlbum(bucketDisplayName, itemUri, path);
                        albumStore.findAlbum(bucketDisplayName).addPhoto(photo);

                        // Only accepted rows are counted. With 450 accepted rows the callback
                        // fires at 200 and 400 and then once more after the loop.
                        if ((++count % 200) == 0) {
                            cb.onLoaded();
                        }
                    }
                } while (loading && data.moveToNext());
            }
            // Runs even when the cursor has no rows, so callers still hear that loading ended. It
            // runs on the thread executing doLoad.
            cb.onLoaded();
            data.close();
        }
    }

    public interface LoadCallback {
        // called every 200 items and once when loading ends
        void onLoaded();
    }

    /**
     * Clears the previous results before querying, so repeated loads do not stack duplicates. The
     * null return is the task lambda's value.
     */
    private Object doLoad(Context context, LoadCallback cb) throws Exception {
        albumStore.clear();
        queryPhotos(context, cb);
        return null;
    }

    // getter
    public ArrayList<Album> getFolders() {
        // Returns the store's own list, which may still grow while a load is running.
        return albumStore.albums;
    }

    /**
     * Video-only mode uses the video folder name, image-only and GIF-only use the all-photos name,
     * and every other mode uses the combined name.
     */
    public String getAllFolderName(Context context) {
        String allFolderName = context.getString(R.string.selector_folder_all_video_photo_easy_photos);
        if (MediaFilter.isOnlyVideo()) {
            allFolderName = context.getString(R.string.selector_folder_video_easy_photos);
        } else if (MediaFilter.isOnlyImage() || MediaFilter.isOnlyGif()) {
            allFolderName = context.getString(R.string.selector_folder_all_easy_photos);
        }
        return allFolderName;
    }

    // getter
    public ArrayList<Photo> getPhotos(int folderIndex) {
        return albumStore.getAlbum(folderIndex).photos;
    }

    /**
     * Start load photo and video
     *
     * @param context  Context
     * @param loadCall LoadCallback
     */
    public void startLoad(final Context context, final LoadCallback loadCall) {
        // The flag is set before the task starts, so the row loop sees true from its first check.
        loading = true;
        TaskExecutor.execute(() -> doLoad(context, loadCall));
    }

    /**
     * Stops the iteration over photos and videos and clears the shared instance.
     */
    public void reset() {
        // Clearing the flag makes a running query loop stop after its current row. Clearing
        // instance means later getInstance calls no longer return this loader.
        if (loading) {
            loading = false;
        }
        instance = null;
    }

}
