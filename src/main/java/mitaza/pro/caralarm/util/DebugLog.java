/*
 * Takes log text through two static methods whose bodies do nothing.
 */
package mitaza.pro.caralarm.util;

public class DebugLog {

    public static void logWarning(String warningText) {
    }

    public static void logMessage(String text) {
    }
}
