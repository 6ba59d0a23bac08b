// Stand-in for the Mapbox Maps SDK (com.mapbox.bindgen): the toString helper for record fields.
package com.mapbox.bindgen;

import java.util.Arrays;

public final class RecordUtils {
    private RecordUtils() {
    }

    public static String fieldToString(Object field) {
        if (field instanceof double[]) return Arrays.toString((double[]) field);
        if (field instanceof float[]) return Arrays.toString((float[]) field);
        if (field instanceof long[]) return Arrays.toString((long[]) field);
        if (field instanceof int[]) return Arrays.toString((int[]) field);
        if (field instanceof byte[]) return Arrays.toString((byte[]) field);
        if (field instanceof Object[]) return Arrays.deepToString((Object[]) field);
        return String.valueOf(field);
    }
}
