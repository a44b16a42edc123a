/*
 * Listener that receives a scale factor and the focus point's coordinates.
 */
package app.gesture;

public interface OnScaleListener {

    void onScale(final float scaleFactor, final float focusX, final float focusY);

}
