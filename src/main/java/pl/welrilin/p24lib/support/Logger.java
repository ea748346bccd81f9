/*
 * Offers static logging entry points that take tags, messages and throwables; every body is empty
 * except logThrowable, which passes to logError with the throwable's localized message as the tag.
 */
package pl.welrilin.p24lib.support;

// Logging is disabled: all calls are no-ops.
public class Logger {

    private static int logLevel = 2;

    public static void logInfo(String tag, String message) {
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logDebugWithThrowable(String tag, String message, Throwable throwable) {
    }

    public static void logError(String tag, Throwable throwable) {
    }

    public static void log(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable throwable) {
    }

    public static void logThrowable(Throwable throwable) {
        // The throwable must not be null, because its message is read before the call.
        logError(throwable.getLocalizedMessage(), throwable);
    }
}
