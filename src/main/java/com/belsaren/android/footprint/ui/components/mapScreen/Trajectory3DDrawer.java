/*
 * Captures the settings for drawing a 3D trajectory and, when invoked with a DrawScope, passes
 * them all to the draw routine in a single call. It holds only final fields, so each invoke draws
 * from the values fixed at construction.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.ui.graphics.drawscope.DrawScope;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class Trajectory3DDrawer implements Function1 {
    public final boolean showAxes;
    public final boolean showGrid;
    public final List points;
    public final float offsetX;
    public final float offsetY;
    public final Stats3D style;
    public final float zoom;
    public final boolean highlighted;
    public final String label;
    public final boolean selected;
    public final List labels;
    public final String colorHex;

    /**
     * The constructor takes points and style first, but draw receives showAxes and showGrid first,
     * so arguments must be matched by name rather than by position.
     */
    public Trajectory3DDrawer(List points, Stats3D style, boolean showAxes, boolean showGrid, float offsetX, float offsetY, float zoom, boolean highlighted, String label, boolean selected, List labels, String colorHex) {
        this.showAxes = showAxes;
        this.showGrid = showGrid;
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.style = style;
        this.zoom = zoom;
        this.highlighted = highlighted;
        this.label = label;
        this.selected = selected;
        this.labels = labels;
        this.colorHex = colorHex;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument is cast to DrawScope, so anything else fails before any drawing happens.
        return Trajectory3DVisualViewKt$Trajectory3DVisualView$1.draw(this.showAxes, this.showGrid, this.points, this.offsetX, this.offsetY, this.style, this.zoom, this.highlighted, this.label, this.selected, this.labels, this.colorHex, (DrawScope) obj);
    }
}
