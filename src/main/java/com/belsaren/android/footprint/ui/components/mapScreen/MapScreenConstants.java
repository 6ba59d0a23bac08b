/*
 * Holds a single int constant, $stable, with the value zero.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

public abstract class MapScreenConstants {
    public static final int $stable = 0;
}
