/*
 * Callback contract for LogEvent consumers, which CompositeEventHandler calls for each of its
 * handlers.
 */
package app.browser;

import app.events.LogEvent;

public interface EventHandler {
    void handle(LogEvent event);
}
