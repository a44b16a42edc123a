/*
 * Empty marker interface; it carries no methods or fields.
 */
package app.gesture;

public interface ViewMarker {
}
