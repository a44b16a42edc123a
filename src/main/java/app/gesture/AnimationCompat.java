/*
 * Posts a Runnable so it runs on the view's next animation frame, using View.postOnAnimation from
 * API 16 under a lint target annotation.
 */
package app.gesture;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class AnimationCompat {

    public static void postOnAnimation(final View view, final Runnable runnable) {
        postOnAnimationApi16(view, runnable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void postOnAnimationApi16(final View view, final Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
