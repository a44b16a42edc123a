/*
 * Holds one static string helper and no state.
 */
package util;

public final class ComponentNames {
    /**
     * An activity name relative to a package, e.g. ("com.a", "x.Entry") gives "com.a.x.Entry".
     */
    public static String buildClassName(String packageName, String className) {
        // A null part becomes the text null in the result.
        return packageName + "." + className;
    }
}
