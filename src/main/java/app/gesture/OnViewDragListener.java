/*
 * Listener that receives the dragged View and its x and y deltas.
 */
package app.gesture;

import android.view.View;

public interface OnViewDragListener {

    void onDrag(final View view, final float dx, final float dy);

}
