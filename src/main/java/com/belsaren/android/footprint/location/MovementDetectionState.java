package com.belsaren.android.footprint.location;

import java.util.LinkedList;

public final class MovementDetectionState {
    /**
     * Cleared, together with index reset to 0, when motion stops.
     */
    public final LinkedList points = new LinkedList();
    public int index;

    static {
        new MovementDetectionManager$Companion(null);
    }
}
