/*
 * Package-private sink for the gestures TouchGestureDetector recognises: scale about a focus
 * point, fling from a point with a velocity, and drag deltas.
 */
package app.gesture;

interface GestureCallback {

    void onScale(final float scaleFactor, final float focusX, final float focusY);

    void onFling(final float startX,
                 final float startY,
                 final float velocityX,
                 final float velocityY);

    void onDrag(final float dx, final float dy);

}
