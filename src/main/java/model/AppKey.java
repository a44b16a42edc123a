/*
 * Wraps a single key string fixed at construction.
 */
package model;

/**
 * app key
 */
public class AppKey {
    private final String value;

    public AppKey(String value) {
        this.value = value;
    }
}
