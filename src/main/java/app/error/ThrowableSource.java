/*
 * Abstract holder whose subclasses supply a Throwable, which ThrowableHelper reads.
 */
package app.error;

public abstract class ThrowableSource {

    protected ThrowableSource() {

    }

    protected abstract Throwable getThrowable();

}
