package controls.appus.pro.appus.util;

/**
 * Each log call still builds its message string before it is dropped.
 */
public class Debug {

    // Logging is disabled; messages are discarded.
    public static void log(String message) {
    }

}
