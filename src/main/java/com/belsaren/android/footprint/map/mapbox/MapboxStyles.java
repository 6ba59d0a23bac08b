package com.belsaren.android.footprint.map.mapbox;

import app.util.MapCapacityUtil;

import tuple.LongPair;

import mapdata.MapStyleType;

/**
 * Holds the Mapbox style URL used for each map style type.
 */
public abstract class MapboxStyles {
    /**
     * Nine style types are listed. A MapStyleType left out has no URL here. The field is declared
     * as Object, so readers must cast it to a map before looking up a style.
     */
    public static final Object styles = MapCapacityUtil.mapOf(new LongPair(MapStyleType.NORMAL, "mapbox://styles/sampleuser/cmkdo1ud2005o01qu2zp50jz5"), new LongPair(MapStyleType.SATELLITE, "mapbox://styles/sampleuser/cmkdojhpx000m01sl2ge71sxt"), new LongPair(MapStyleType.OUTDOORS, "mapbox://styles/sampleuser/cmkdof798003p01su984g73vx"), new LongPair(MapStyleType.TURQUOISE, "mapbox://styles/sampleuser/cmkdog8z7003r01sudeqh3jpk"), new LongPair(MapStyleType.Black2, "mapbox://styles/sampleuser/cmkdomir6000n01slh4hb24th"), new LongPair(MapStyleType.LIGHT, "mapbox://styles/sampleuser/cmkdo71f9002801s5hlm4227u"), new LongPair(MapStyleType.FRESH_BLUE, "mapbox://styles/sampleuser/cmkdo353l001h01sd9htq5jx4"), new LongPair(MapStyleType.Green, "mapbox://styles/sampleuser/cmkdo00ob001g01sd12oqe0tj"), new LongPair(MapStyleType.CHERRY_PINK, "mapbox://styles/sampleuser/cmkdov6s700j301sv916a57yx"));
}
