// Stand-in for the Mapbox Maps SDK (com.mapbox.bindgen): the empty value of a call that succeeds.
package com.mapbox.bindgen;

public final class None {
    private static final None INSTANCE = new None();

    private None() {
    }

    public static None getInstance() {
        return INSTANCE;
    }
}
