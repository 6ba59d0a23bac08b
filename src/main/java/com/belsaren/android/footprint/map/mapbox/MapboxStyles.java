package com.belsaren.android.footprint.map.mapbox;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import map.MapStyleType;

/**
 * Only a static field lives here, and being abstract the class cannot be instantiated directly.
 */
public abstract class MapboxStyles {
    /**
     * Nine style types are listed. A MapStyleType left out has no URL here.
     */
    public static final Map<MapStyleType, String> styles = MapsKt.mapOf(new Pair(MapStyleType.NORMAL, "mapbox://styles/sampleuser/cmkdo1ud2005o01qu2zp50jz5"), new Pair(MapStyleType.SATELLITE, "mapbox://styles/sampleuser/cmkdojhpx000m01sl2ge71sxt"), new Pair(MapStyleType.OUTDOORS, "mapbox://styles/sampleuser/cmkdof798003p01su984g73vx"), new Pair(MapStyleType.TURQUOISE, "mapbox://styles/sampleuser/cmkdog8z7003r01sudeqh3jpk"), new Pair(MapStyleType.Black2, "mapbox://styles/sampleuser/cmkdomir6000n01slh4hb24th"), new Pair(MapStyleType.LIGHT, "mapbox://styles/sampleuser/cmkdo71f9002801s5hlm4227u"), new Pair(MapStyleType.FRESH_BLUE, "mapbox://styles/sampleuser/cmkdo353l001h01sd9htq5jx4"), new Pair(MapStyleType.Green, "mapbox://styles/sampleuser/cmkdo00ob001g01sd12oqe0tj"), new Pair(MapStyleType.CHERRY_PINK, "mapbox://styles/sampleuser/cmkdov6s700j301sv916a57yx"));
}
