/*
 * Stores four untyped arguments, a flags seed and a selector. When invoked with a Composer, it
 * calls one of seven composables chosen by the length selector. Each branch casts the four stored
 * Objects to the parameter types its target needs, so whoever constructs it must supply arguments
 * that match the chosen selector, or a ClassCastException is thrown at invoke time. Every branch
 * forces recomposition by setting bit 0 of the seed before updateChangedFlags.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.dataBackup.DataBackupScreenKt;
import com.belsaren.android.footprint.ui.components.mapScreen.HourlyChartViews;
import com.belsaren.android.footprint.ui.components.mapScreen.MapControlButtonsKt;
import com.belsaren.android.footprint.ui.components.mapScreen.MapLayerModel;
import com.belsaren.android.footprint.ui.components.mapScreen.MapStatComponents;
import com.belsaren.android.footprint.ui.components.mapScreen.MapTopBarKt;
import com.belsaren.android.footprint.ui.components.mapScreen.TimeModeSegmentViewKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComponentContentLambda implements Function2 {
    public final int length;
    /**
     * The fourth argument slot. Most branches pass it as the Modifier; selector 1 passes it as a
     * callback and selector 2 passes it uncast.
     */
    public final Object eventTimeMillis;
    public final Object invalidLinesAtWindowBorder;
    public final Object isInRejectRegion;
    public final Object zoomToSelection;
    public final int $totalLength;

    /**
     * The first argument, zoomEnd, is stored as zoomToSelection, and the int parameter named
     * zoomToSelection becomes $totalLength, the flags seed. The final int, length, is the
     * selector.
     */
    public ComponentContentLambda(Object zoomEnd, Object invalidLinesAtWindowBorder, Object isInRejectRegion, Object eventTimeMillis, int zoomToSelection, int length) {
        this.length = length;
        this.zoomToSelection = zoomEnd;
        this.invalidLinesAtWindowBorder = invalidLinesAtWindowBorder;
        this.isInRejectRegion = isInRejectRegion;
        this.eventTimeMillis = eventTimeMillis;
        this.$totalLength = zoomToSelection;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        // Selectors 0 to 5 each pick a specific composable. Any other value, including negatives,
        // falls to StatItem.
        switch (this.length) {
            case 0:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    // For example, a seed of 0 becomes 1, which sets the force bit so the dialog
                    // is recomposed rather than skipped.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    Function0 onThird = (Function0) this.isInRejectRegion;
                    Modifier.Companion modifier = (Modifier.Companion) this.eventTimeMillis;
                    // Selector 0 needs three Function0 callbacks, and the fourth slot must be
                    // exactly Modifier.Companion; any other Modifier fails the cast.
                    BackupMethodDialogKt.BackupMethodDialog((Function0) this.zoomToSelection, (Function0) this.invalidLinesAtWindowBorder, onThird, modifier, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    // Selector 1 passes all four slots as Function0 callbacks, in slot order.
                    DataBackupScreenKt.BackupMethodsList((Function0) this.zoomToSelection, (Function0) this.invalidLinesAtWindowBorder,
                            (Function0) this.isInRejectRegion, (Function0) this.eventTimeMillis, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    Modifier modifier = (Modifier) this.isInRejectRegion;
                    Object extra = this.eventTimeMillis;
                    // Selector 2 takes two float arrays and a Modifier, and passes the fourth slot
                    // through as a plain Object.
                    HourlyChartViews.HourlyChartView((float[]) this.zoomToSelection, (float[]) this.invalidLinesAtWindowBorder, modifier, extra, composer,
                            updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    t2.n state = (t2.n) this.isInRejectRegion;
                    Modifier.Companion modifier = (Modifier.Companion) this.eventTimeMillis;
                    // Selector 3 needs two Function0 callbacks, a t2.n value, and
                    // Modifier.Companion in the fourth slot.
                    MapControlButtonsKt.MapZoomButtons((Function0) this.zoomToSelection, (Function0) this.invalidLinesAtWindowBorder, state, modifier,
                            composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    t2.n state = (t2.n) this.isInRejectRegion;
                    Modifier modifier = (Modifier) this.eventTimeMillis;
                    // Selector 4 uses the same slot types as selector 3, except that the fourth
                    // slot may be any Modifier.
                    MapTopBarKt.MapTopBar((Function0) this.zoomToSelection, (Function0) this.invalidLinesAtWindowBorder, state, modifier, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    t2.n state = (t2.n) this.isInRejectRegion;
                    Modifier.Companion modifier = (Modifier.Companion) this.eventTimeMillis;
                    // Selector 5 needs a MapLayerModel, a Function1, a t2.n value and
                    // Modifier.Companion.
                    TimeModeSegmentViewKt.TimeModeSegmentView((MapLayerModel) this.zoomToSelection, (Function1) this.invalidLinesAtWindowBorder, state, modifier, composer,
                            updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) p0;
                    ((Number) p1).intValue();
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$totalLength | 1);
                    String third = (String) this.isInRejectRegion;
                    Modifier modifier = (Modifier) this.eventTimeMillis;
                    // The default branch needs three Strings and any Modifier.
                    MapStatComponents.StatItem((String) this.zoomToSelection, (String) this.invalidLinesAtWindowBorder, third, modifier, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
