// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the local
// glyph rasterization setting of a map.
package com.mapbox.maps;

/**
 * Has no equals or hashCode, so matching mode and font still compare unequal, unlike the SDK
 * class, which compares fields.
 */
public final class GlyphsRasterizationOptions {
    private final GlyphsRasterizationMode rasterizationMode;
    private final String fontFamily;

    private GlyphsRasterizationOptions(GlyphsRasterizationMode rasterizationMode, String fontFamily) {
        this.rasterizationMode = rasterizationMode;
        this.fontFamily = fontFamily;
    }

    public GlyphsRasterizationMode getRasterizationMode() { return rasterizationMode; }
    public String getFontFamily() { return fontFamily; }

    public static final class Builder {
        private GlyphsRasterizationMode rasterizationMode = GlyphsRasterizationMode.IDEOGRAPHS_RASTERIZED_LOCALLY;
        private String fontFamily;

        public Builder rasterizationMode(GlyphsRasterizationMode mode) { this.rasterizationMode = mode; return this; }
        public Builder fontFamily(String fontFamily) { this.fontFamily = fontFamily; return this; }

        public GlyphsRasterizationOptions build() {
            return new GlyphsRasterizationOptions(rasterizationMode, fontFamily);
        }
    }
}
