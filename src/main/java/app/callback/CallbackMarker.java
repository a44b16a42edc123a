/*
 * Empty marker interface that AlbumLauncher.openAlbum requires as a non-null argument.
 */
package app.callback;

public interface CallbackMarker {
}
