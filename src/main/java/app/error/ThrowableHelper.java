/*
 * Reads the Throwable a ThrowableSource holds through its protected getter.
 */
package app.error;

public final class ThrowableHelper {

    public static Throwable unwrapThrowable(final ThrowableSource source) {
        return source.getThrowable();
    }

}
