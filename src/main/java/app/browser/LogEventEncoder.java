/*
 * Turns each LogEvent into bytes and hands them to a sender at very low delivery priority. The
 * constructor initializes RuntimeHolder with the context before asking it for a channel factory
 * for the default destination, and keeps the proto channel (kind 1 of LazyProvider) in a
 * LazyValue. handle() marks the event details inactive, attaches a snapshot of them to the event's
 * channel, then encodes with the configuration prepared by EventTransform.
 */
package app.browser;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import app.components.LazyValue;
import app.destinations.LogDestination;
import app.events.LogEvent;
import app.payload.DeliveryPriority;
import app.payload.EncodedEvent;
import app.payload.EncodingName;
import app.runtime.EventSender;
import app.runtime.RuntimeHolder;
import app.transport.ChannelFactory;

public final class LogEventEncoder
        implements EventHandler {
    public final LoggingOptions options;
    public final LazyValue transportProvider;

    public LogEventEncoder(Context context, LoggingOptions options) {
        this.options = options;
        LogDestination destination = LogDestination.DEFAULT;
        // Runs before getInstance(), so the holder is set up from this context by the time the
        // factory is requested.
        RuntimeHolder.initialize(context);
        ChannelFactory transport = RuntimeHolder.getInstance().newChannelFactory(destination);
        EncodingName newEvent = new EncodingName("json");
        if (LogDestination.SUPPORTED_ENCODINGS.contains(newEvent)) {
            new LazyValue(new LazyProvider(transport, 0));
        }
        // Kind 1 opens the channel with the proto encoding name and EventTransform.PROTO.
        transportProvider = new LazyValue(new LazyProvider(transport, 1));
    }

    @Override
    public final void handle(LogEvent event) {
        EventSender sender = (EventSender) this.transportProvider.get();
        ((EventDetails) event.details).enabled = false;
        EventDetails details = (EventDetails) event.details;
        details.active = Boolean.FALSE;
        EventDetailsSnapshot snapshot = new EventDetailsSnapshot(details);
        ChannelFactory encoder = (ChannelFactory) event.channel;
        // The channel carries the snapshot, and the EncodableEvent built from that channel below
        // is what gets encoded.
        encoder.attachment = snapshot;
        byte[] bytes;
        try {
            // Called before ENCODER_CONFIG is read, so the configuration is prepared when it is
            // used.
            EventTransform.ensureReady();
            EventTransform config = EventTransform.ENCODER_CONFIG;
            EncodableEvent encodable = new EncodableEvent(encoder);
            EventEncoder builder = new EventEncoder();
            config.configure(builder);
            // The encoder gets its own HashMap copies of the builder's object and value encoder
            // maps, so later changes to the builder's maps do not reach it.
            bytes = new EventEncoder(new HashMap(builder.objectEncoders), new HashMap(builder.valueEncoders), builder.defaultEncoder).encode(encodable);
        } catch (UnsupportedEncodingException e) {
            // The checked encoding failure is rethrown unchecked, with the original exception as
            // the cause.
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
        }
        // The bytes go out as one EncodedEvent at DeliveryPriority.VERY_LOW.
        sender.send(new EncodedEvent(bytes, DeliveryPriority.VERY_LOW));
    }
}
