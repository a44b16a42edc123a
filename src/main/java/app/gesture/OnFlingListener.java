/*
 * Listener for a fling, given its start and end MotionEvents and velocityDipX and velocityDipY,
 * returning a boolean.
 */
package app.gesture;

import android.view.MotionEvent;

public interface OnFlingListener {

    boolean onFling(final MotionEvent start,
                    final MotionEvent end,
                    final float velocityDipX,
                    final float velocityDipY);

}
