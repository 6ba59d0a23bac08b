/*
 * Captures every argument of TencentMapContentComposable.compose in final fields so that a
 * Composer can call it again later. invoke hands them back in the same order together with the
 * Composer it receives. It forwards the stored changed mask with bit 0 set after
 * updateChangedFlags. The Integer argument only has to be a non-null Integer; its value is
 * dropped.
 */
package com.belsaren.android.footprint.map.tencent;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import mapdata.TrackStyle;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;

public final class TencentMapContent implements Function2 {
    public final TencentMap tencentMap;
    public final List items;
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final boolean flag;
    public final TrackStyle trackStyle;
    public final double value;
    /**
     * Forwarded untouched as the last value before the Composer.
     */
    public final Function6 content;
    public final int changed;

    /**
     * Four ints sit next to each other here, so swapping two of them still compiles but hands
     * compose the wrong values.
     */
    public TencentMapContent(TencentMap tencentMap, List items, int first, int second, int third, int fourth, boolean flag, TrackStyle trackStyle, double value, Function6 content, int changed) {
        this.tencentMap = tencentMap;
        this.items = items;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flag = flag;
        this.trackStyle = trackStyle;
        this.value = value;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // With a stored mask of 0b1000, the value passed through updateChangedFlags is 0b1001.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        TencentMapContentComposable.compose(this.tencentMap, this.items, this.first, this.second, this.third, this.fourth, this.flag, this.trackStyle, this.value, this.content, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
