package com.belsaren.android.footprint.location;

import java.util.LinkedList;

public final class StayPointState {
    /**
     * Starts empty and outside any stay.
     */
    public final LinkedList points = new LinkedList();
    public boolean inStay;

    static {
        new StayPointDetector$Companion(null);
    }
}
