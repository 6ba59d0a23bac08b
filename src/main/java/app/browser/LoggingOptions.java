/*
 * Value type with no state: every LoggingOptions equals every other, and toString returns fixed
 * text.
 */
package app.browser;

public final class LoggingOptions {

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            return other instanceof LoggingOptions;
        }
    }

    @Override
    public final int hashCode() {
        // A single constant for all instances keeps hashCode consistent with equals, which treats
        // any two instances as equal.
        return 1269983555;
    }

    @Override
    public final String toString() {
        return "MLKitLoggingOptions{libraryName=vision-common, enableFirelog=true, firelogEventType=1}";
    }
}
