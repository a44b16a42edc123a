/*
 * Static, mutable filter settings shared by every reader; the MODE constants are the values mode
 * may hold, and the predicates test it.
 */
package app.config;

/**
 * What the album loader keeps: the media type mode and the size and duration bounds.
 */
public class MediaFilter {
    public static final int MODE_IMAGE_AND_VIDEO = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_GIF = 3;

    /**
     * Starts as images only, so isOnlyImage is true until a caller changes mode.
     */
    public static int mode = MODE_IMAGE;
    public static boolean showGif = false;
    public static long minDuration = 0;
    public static long maxDuration = Integer.MAX_VALUE;
    public static long minSize = 1;
    public static long maxSize = Long.MAX_VALUE;
    public static int minWidth = 1;
    public static int minHeight = 1;

    public static boolean isOnlyGif() {
        return mode == MODE_GIF;
    }

    public static boolean isOnlyImage() {
        return mode == MODE_IMAGE;
    }

    public static boolean isOnlyVideo() {
        return mode == MODE_VIDEO;
    }

    public static boolean isImageAndVideo() {
        return mode == MODE_IMAGE_AND_VIDEO;
    }

    /**
     * True for MODE_VIDEO and MODE_IMAGE_AND_VIDEO; MODE_IMAGE and MODE_GIF give false.
     */
    public static boolean isShowVideo() {
        return isOnlyVideo() || isImageAndVideo();
    }
}
