/*
 * Mutable movement-check state: a list of Location points plus an integer index.
 */
package com.belsaren.android.footprint.location;

import android.location.Location;

import java.util.LinkedList;

public final class MovementDetectionState {
    public final LinkedList<Location> points = new LinkedList<>();
    public int index;

}
