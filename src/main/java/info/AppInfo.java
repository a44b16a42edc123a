/*
 * Contract with one method that returns an app id string.
 */
package info;

public interface AppInfo {
    String getAppId();
}
