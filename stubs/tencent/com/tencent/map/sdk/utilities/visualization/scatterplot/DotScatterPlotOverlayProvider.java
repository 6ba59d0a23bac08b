// Stand-in for the Tencent map SDK utilities (com.tencent.map.sdk.utilities, the version the app calls is not served): what a
// dot scatter plot is drawn from: its points, colours, dot radius, opacity and zoom range.
package com.tencent.map.sdk.utilities.visualization.scatterplot;

import com.tencent.map.sdk.utilities.visualization.datamodels.ScatterLatLng;
import com.tencent.tencentmap.mapsdk.maps.model.VectorOverlayProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps dot scatter plot settings through chained setters that return this; data and colors are
 * copied when set, getColors returns a copy, and getData returns the stored list itself.
 */
public final class DotScatterPlotOverlayProvider extends VectorOverlayProvider {
    private List<ScatterLatLng> data = new ArrayList<>();
    private int[] colors = new int[0];
    private int radius;
    private float opacity = 1f;
    private boolean visibility = true;
    private int zIndex;
    private int minZoom;
    private int maxZoom = 22;

    public DotScatterPlotOverlayProvider data(List<ScatterLatLng> data) { this.data = new ArrayList<>(data); return this; }
    public DotScatterPlotOverlayProvider colors(int[] colors) { this.colors = colors.clone(); return this; }
    public DotScatterPlotOverlayProvider radius(int radius) { this.radius = radius; return this; }
    public DotScatterPlotOverlayProvider opacity(float opacity) { this.opacity = opacity; return this; }
    public DotScatterPlotOverlayProvider visibility(boolean visibility) { this.visibility = visibility; return this; }
    public DotScatterPlotOverlayProvider zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public DotScatterPlotOverlayProvider minZoom(int minZoom) { this.minZoom = minZoom; return this; }
    public DotScatterPlotOverlayProvider maxZoom(int maxZoom) { this.maxZoom = maxZoom; return this; }

    public List<ScatterLatLng> getData() { return data; }
    public int[] getColors() { return colors.clone(); }
    public int getRadius() { return radius; }
    public float getOpacity() { return opacity; }
    public boolean isVisibility() { return visibility; }
    public int getZIndex() { return zIndex; }
    public int getMinZoom() { return minZoom; }
    public int getMaxZoom() { return maxZoom; }
}
