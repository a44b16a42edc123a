/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.camera.camera2.internal;

public final class o0000O00 {}
