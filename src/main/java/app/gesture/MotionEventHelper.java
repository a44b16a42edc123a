/*
 * Pointer-index helper for multi-touch actions.
 */
package app.gesture;

import android.view.MotionEvent;

final class MotionEventHelper {

    /**
     * The index of the pointer that went down or up, taken from an action's pointer-index bits.
     */
    static int getActionIndex(final int action) {
        // Mask, then shift: an action of 0x0105 masks to 0x0100 and shifts by 8 to index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
