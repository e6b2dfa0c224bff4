/*
 * Two sinks: logMessage for a named event with its action and label, and logError for a message
 * with its throwable.
 */
package unnamed;

/**
 * Receives the rate prompt's event and error logs (Callbacks.LogCallback forwards them to
 * SampledEventLogger).
 */
public interface Logger {
    void logMessage(String eventName, String eventAction, String eventLabel);

    void logError(String message, Throwable throwable);
}
