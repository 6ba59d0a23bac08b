/*
 * Holds a context, an active flag, a last-source string and two lists, offsets and samples, which
 * start empty; nothing beyond construction happens here.
 */
package com.belsaren.android.footprint.location;

import android.content.Context;

import java.util.ArrayList;

public final class GpsOffsetFilter {

    public final Context context;
    public boolean active;
    public String lastSource;
    public final ArrayList offsets;
    public final ArrayList samples;

    static {
        new GpsOffsetFilter$Companion(null);
    }

    public GpsOffsetFilter(Context context) {
        this.context = context;
        this.offsets = new ArrayList();
        this.samples = new ArrayList();
    }
}
