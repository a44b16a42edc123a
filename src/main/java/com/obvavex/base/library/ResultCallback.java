/*
 * One method, so a single onResult call carries the result.
 */
package com.obvavex.base.library;

/**
 * One result handed back to the caller; a Java interface so Kotlin lambdas and null both pass.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
