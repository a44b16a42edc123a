/*
 * Abstract Closeable with no members, so each subclass must supply close itself.
 */
package app.resource;

import java.io.Closeable;

public abstract class CloseableResource implements Closeable {

}
