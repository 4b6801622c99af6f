package mitaza.pro.caralarm.util;

/**
 * Logging is disabled; messages are discarded.
 */
public class Logger {

    public static void logInfo(String message){
    }

    public static void logDebug(String message){
    }
}
