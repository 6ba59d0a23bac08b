/*
 * Sends each log event to every handler in its list, in insertion order. The constructor seeds the
 * list with one LogEventEncoder built from the context and options.
 */
package app.browser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import app.events.LogEvent;

public final class CompositeEventHandler
        implements EventHandler {
    /**
     * This list is public and mutable, so handlers added to it later also receive events.
     */
    public final ArrayList handlers;

    public CompositeEventHandler(Context context, LoggingOptions options) {
        this.handlers = new ArrayList();

        this.handlers.add(new LogEventEncoder(context, options));
    }

    @Override
    public final void handle(LogEvent event) {
        Iterator iterator = this.handlers.iterator();
        while (iterator.hasNext()) {
            EventHandler handler = (EventHandler) iterator.next();
            handler.handle(event);
        }
    }
}
