/*
 * Handles a tap on the hourly chart. It passes the chart's left padding and bar width, the
 * captured state and the tap Offset to handleTapSelection, and returns that result unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class HourlyChartOffsetHandler implements Function1 {
    public final float $leftPadding;
    public final float $barWidth;
    /**
     * Padding and bar width are final per instance, so a layout with different sizes needs a new
     * handler.
     */
    public final MutableState selectedIndex;

    public HourlyChartOffsetHandler(MutableState pitchState, float f, float f2) {
        this.$leftPadding = f;
        this.$barWidth = f2;
        this.selectedIndex = pitchState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Offset offset = (Offset) obj;
        return HourlyChartViewKt$HourlyChartView$3$1$1.handleTapSelection(this.$leftPadding, this.$barWidth, this.selectedIndex, offset);
    }
}
