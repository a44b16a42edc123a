/*
 * Empty interface whose instances AlbumLauncher.setEngine passes on to AlbumBuilder.
 */
package app.listener;

public interface ImageEngine {

}
