// Stand-in for PhotoView's attacher (not served by any registry). Like the library's, it sits
// beside the gesture code: TouchGestureDetector reads the touches and a fling reaches the
// OnFlingListener with the down event and the current one.
package app.gesture;

import android.view.MotionEvent;
import android.view.View;

public class PhotoViewAttacher implements View.OnTouchListener, GestureCallback {
    private final TouchGestureDetector detector;
    private OnFlingListener singleFlingListener;
    private MotionEvent downEvent;
    private MotionEvent currentEvent;

    public PhotoViewAttacher(View view) {
        detector = new TouchGestureDetector(view.getContext(), this);
    }

    public void setOnSingleFlingListener(OnFlingListener listener) {
        singleFlingListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (downEvent != null) {
                downEvent.recycle();
            }
            downEvent = MotionEvent.obtain(event);
        }
        currentEvent = event;
        return detector.onTouchEvent(event);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        if (singleFlingListener != null && downEvent != null) {
            singleFlingListener.onFling(downEvent, currentEvent, velocityX, velocityY);
        }
    }

    /**
     * Scale and drag gestures are ignored here, so the image never zooms or pans, unlike
     * PhotoView's attacher, which updates its image matrix on both.
     */
    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
    }

    @Override
    public void onDrag(float dx, float dy) {
    }
}
