/*
 * Mutable stay-point state: a list of Location points and an inStay flag.
 */
package com.belsaren.android.footprint.location;

import android.location.Location;

import java.util.LinkedList;

public final class StayPointState {
    public final LinkedList<Location> points = new LinkedList<>();
    public boolean inStay;

}
