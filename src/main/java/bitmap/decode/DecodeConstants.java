/*
 * Declares an empty final class with no members in the decode package.
 */
package bitmap.decode;

public final class DecodeConstants {
}
