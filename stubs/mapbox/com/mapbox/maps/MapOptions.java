// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the options a
// map is created with.
package com.mapbox.maps;

public final class MapOptions {
    private final GlyphsRasterizationOptions glyphsRasterizationOptions;

    private MapOptions(GlyphsRasterizationOptions glyphsRasterizationOptions) {
        this.glyphsRasterizationOptions = glyphsRasterizationOptions;
    }

    public GlyphsRasterizationOptions getGlyphsRasterizationOptions() { return glyphsRasterizationOptions; }

    public static final class Builder {
        private GlyphsRasterizationOptions glyphsRasterizationOptions;

        public Builder glyphsRasterizationOptions(GlyphsRasterizationOptions options) {
            this.glyphsRasterizationOptions = options;
            return this;
        }

        public MapOptions build() {
            return new MapOptions(glyphsRasterizationOptions);
        }
    }
}
