/*
 * Re-invokes the import preview composable with the arguments captured at construction, in the
 * shape Compose uses to restart a composable: a Function2 taking the Composer and a changed-flags
 * Integer. The captured values are forwarded in constructor order, with the Composer and the
 * recomputed flags appended.
 */
package com.belsaren.android.footprint;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MapCardComposable implements Function2 {
    public final boolean showLabel;
    public final String title;
    public final LatLng startPoint;
    public final LatLng endPoint;
    public final String subtitle;
    public final String detail;
    public final long startTime;
    public final long endTime;
    public final Function0 onClick;
    public final int flags;

    public MapCardComposable(boolean showLabel, String title, LatLng startPoint, LatLng endPoint, String subtitle, String detail, long startTime, long endTime, Function0 onClick, int flags) {
        this.showLabel = showLabel;
        this.title = title;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.subtitle = subtitle;
        this.detail = detail;
        this.startTime = startTime;
        this.endTime = endTime;
        this.onClick = onClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // ORing in 1 sets the lowest bit before updateChangedFlags; for example, captured flags 6
        // become 7.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);

        ImportPreviewScreenKt.importPreviewScreen(this.showLabel, this.title, this.startPoint, this.endPoint, this.subtitle, this.detail, this.startTime, this.endTime, this.onClick, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
