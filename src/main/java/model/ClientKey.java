/*
 * Holds the key string that ApiRegistry checks for emptiness and passes to handlers.
 */
package model;

public class ClientKey {
    public String key;

    public ClientKey(String key) {
        this.key = key;
    }
}
