/*
 * Declares an empty final class with no members in the location package.
 */
package androidx.core.location;

public final class o00 {}
