/*
 * Turns raw touch events into scale, drag and fling calls on a GestureCallback. onTouchEvent gives
 * each event first to a ScaleGestureDetector and then to handleTouch. handleTouch follows one
 * active pointer through a gesture, along with its last position, a drag flag and a
 * VelocityTracker. A drag begins once a finger has travelled the touch slop. A fling is reported
 * on UP only after a drag fast enough to reach the minimum fling velocity.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final float minFlingVelocity;
    private final float touchSlop;
    private GestureCallback callback;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of activePointerId in the latest event. It is refreshed at the end of every
     * handleTouch call and read by getPointerX and getPointerY on the next event.
     */
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    TouchGestureDetector(
            final Context context,
            final GestureCallback gestureCallback) {

        final ViewConfiguration configuration = ViewConfiguration.get(context);

        // Corresponds to ScaledMinimumFlingVelocity (System Pixel / s)
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();

        this.callback = gestureCallback;

        final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                final float scaleFactor = detector.getScaleFactor();

                // A non-finite factor is dropped. Returning false leaves the detector's previous
                // span in place, so the next factor is measured from the last accepted one.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }

                if (scaleFactor >= 0) {

                    // Corresponds to onScale

                    callback.onScale(scaleFactor,
                            detector.getFocusX(),
                            detector.getFocusY());
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

                // Do Nothing

            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleListener);

    }

    /**
     * When the stored index does not fit this event, for example -1 after the active finger has
     * gone, the indexed call throws and the first pointer's coordinate is used instead.
     */
    private float getPointerX(final MotionEvent event) {
        try {

            return event.getX(activePointerIndex);

        } catch (Exception exception) {
            return event.getX();
        }
    }

    private float getPointerY(final MotionEvent event) {
        try {

            return event.getY(activePointerIndex);

        } catch (Exception exception) {
            return event.getY();
        }

    }

    // Touch gesture && Drag gesture

    private boolean handleTouch(MotionEvent event) {

        // The mask strips the pointer-index bits, so any finger's POINTER_UP reaches its case.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // A new gesture begins here: the first finger becomes active, a fresh tracker
                // records the down point and dragging is cleared. This is the only place dragging
                // is reset, so isDragging stays true after a drag's UP.
                activePointerId = event.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                }

                lastX = getPointerX(event);
                lastY = getPointerY(event);

                dragging = false;

                break;

            case MotionEvent.ACTION_MOVE:

                final float x = getPointerX(event);
                final float y = getPointerY(event);

                final float dx = x - lastX;
                final float dy = y - lastY;

                // Until dragging starts, lastX and lastY still hold the down point, so the slop
                // test measures total travel. With a slop of 8, a move of dx 6 and dy 8 has length
                // 10, which starts the drag, and the whole 6, 8 goes to onDrag. Only moves made
                // while dragging feed the tracker.
                if (!dragging) {

                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;

                }

                if (dragging) {

                    // Corresponds to onDrag

                    callback.onDrag(dx, dy);

                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }

                break;

            case MotionEvent.ACTION_UP:

                activePointerId = MotionEvent.INVALID_POINTER_ID;

                if (dragging && (null != velocityTracker)) {

                    // Corresponds to onFling

                    lastX = getPointerX(event);
                    lastY = getPointerY(event);

                    velocityTracker.addMovement(event);

                    // 1000 gives velocities in pixels per second, the unit of minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);

                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();

                    // The faster axis decides. With vX -1200, vY 300 and a minimum of 150, the
                    // test passes and onFling receives the negated pair 1200 and -300.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        callback.onFling(lastX, lastY, -vX, -vY);
                    }
                }

                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;

            case MotionEvent.ACTION_CANCEL:

                activePointerId = MotionEvent.INVALID_POINTER_ID;

                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:

                final int pointerIndex = MotionEventHelper.getActionIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other one takes over: index 1 if the
                    // lifted finger was 0, otherwise 0. Moving lastX and lastY to it keeps the
                    // next delta from jumping by the gap between the fingers.
                    final int newPointerIndex = (0 == pointerIndex) ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }

                break;
        }

        // Indices shift as fingers come and go, so the index is looked up again after every event.
        // With no active pointer, id 0 is used, and an id not present yields -1.
        activePointerIndex = event.findPointerIndex(MotionEvent.INVALID_POINTER_ID != activePointerId ? activePointerId : 0);

        return true;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * The scale detector sees every event before drag handling. An IllegalArgumentException from a
     * pointer lookup is swallowed, and the event still counts as handled, like every handleTouch
     * result.
     */
    public boolean onTouchEvent(final MotionEvent event) {

        try {

            scaleDetector.onTouchEvent(event);

            return handleTouch(event);

        } catch (IllegalArgumentException exception) {
            return true;
        }

    }

}
