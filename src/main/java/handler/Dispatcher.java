/*
 * Declares a single dispatch method that takes an action code, intent extras and a ResultCallback,
 * and returns a boolean.
 */
package handler;

import android.os.Bundle;

/**
 * Turns the extras of one intent type into a request or response for the callback.
 */
public interface Dispatcher {
    boolean dispatch(int action, Bundle extras, ResultCallback callback);
}
