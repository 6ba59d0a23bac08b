// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): where label
// glyphs come from.
package com.mapbox.maps;

public enum GlyphsRasterizationMode {
    NO_GLYPHS_RASTERIZED_LOCALLY,
    IDEOGRAPHS_RASTERIZED_LOCALLY,
    ALL_GLYPHS_RASTERIZED_LOCALLY
}
