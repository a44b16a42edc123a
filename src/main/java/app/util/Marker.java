/*
 * Declares an interface with no methods, so implementers need to provide nothing.
 */
package app.util;

public interface Marker {
}
