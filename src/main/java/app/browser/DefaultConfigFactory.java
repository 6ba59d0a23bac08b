/*
 * Assembles a DefaultConfig from fresh parts: bounds that are infinite on every axis, a format set
 * of six byte codes, a ConfigCallback built with 1, and options from the no-argument constructor.
 */
package app.browser;

import android.util.Size;

import collections.SetFactory;
import config.Bounds3;
import config.DefaultConfig;
import config.FormatSet;
import handlers.ConfigCallback;
import options.ConfigOptions;

public abstract class DefaultConfigFactory {
    public static DefaultConfig createDefaultConfig() {
        // Every axis starts at positive infinity, so any finite value compares below it.
        Bounds3 boundingBox = new Bounds3(
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY);
        // Codes 0 through 5, passed in ascending order.
        FormatSet barcodeFormats = SetFactory.ofBytes((byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5);
        ConfigCallback callback = new ConfigCallback(1);
        ConfigOptions options = new ConfigOptions();
        new Size(0, 0);
        // Each call returns a new DefaultConfig with its own Bounds3, callback and options, so a
        // change to one config does not reach another.
        DefaultConfig config = new DefaultConfig();
        config.bounds = boundingBox;
        config.formats = barcodeFormats;
        config.callback = callback;
        config.options = options;
        return config;
    }
}
