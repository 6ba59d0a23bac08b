package map

/**
 * Map styles of both engines; styleId is the value kept in pref mapDisplayType (0 = NORMAL).
 * Tencent offers NORMAL, SATELLITE, LIGHT, Blue, Green, Black, Black2; Mapbox offers NORMAL,
 * SATELLITE, OUTDOORS, TURQUOISE, Black2, LIGHT, FRESH_BLUE, Green, CHERRY_PINK.
 */
enum class MapStyleType(val styleId: Int) {
    NORMAL(0), SATELLITE(1), OUTDOORS(2), TURQUOISE(3), Black2(4), LIGHT(5), FRESH_BLUE(6), Green(7),
    CHERRY_PINK(8), Blue(9), Black(10);

    companion object
}
