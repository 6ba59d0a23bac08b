/*
 * Bundles five composable bodies behind one Function2 of Composer and Integer. Three constructors
 * fill the same four slots in different orders, and invoke casts those slots back to the types its
 * branch needs. The first two branches forward the invoke-time int to a helper and return that
 * helper's result. The last three ignore that int, pass changed with its lowest bit set through
 * updateChangedFlags, and return Unit.
 */
package androidx.xr.compose.subspace;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.xr.compose.subspace.layout.SpatialShape;
import androidx.xr.compose.subspace.layout.SubspaceModifier;

import com.belsaren.android.footprint.ui.components.mapScreen.CarouselPickerKt;
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.RecorderSheetComponentsKt;
import com.belsaren.android.footprint.ui.components.trackOverview.TrackOverviewMapContainer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import lambda.ComposeLambda;

import t2.n;

import theme.ThemeConfig;

public final class SpatialComposableWrapper implements Function2 {
    /** Selects which composable body {@link #invoke} runs. */
    public final int type;
    public final int value;
    public final Object primary;
    public final Object secondary;
    public final int changed;

    /**
     * Stores obj as primary and the lambda as secondary. The caller picks the branch through i3,
     * and that branch must expect these two types or invoke fails.
     */
    public SpatialComposableWrapper(Object obj, int i, ComposeLambda composeLambda, int i2, int i3) {
        this.type = i3;
        this.primary = obj;
        this.value = i;
        this.secondary = composeLambda;
        this.changed = i2;
    }

    /**
     * Fills primary with a modifier and secondary with an arbitrary object. Here i becomes value
     * and i2 becomes changed.
     */
    public SpatialComposableWrapper(SubspaceModifier subspaceModifier, Object obj2, int i, int i2, int i3) {
        this.type = i3;
        this.primary = subspaceModifier;
        this.secondary = obj2;
        this.value = i;
        this.changed = i2;
    }

    /**
     * Always selects branch 3, the recorderToggleButton body, with state in primary and the theme
     * in secondary.
     */
    public SpatialComposableWrapper(int i, n state, ThemeConfig themeConfig, int i2) {
        this.type = 3;
        this.value = i;
        this.primary = state;
        this.secondary = themeConfig;
        this.changed = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                Composer $composer = (Composer) obj;
                int $force = (Integer) obj2;
                return SpatialPanelKt.i((SubspaceModifier) this.primary, (SpatialShape) this.secondary, this.value, this.changed, $composer, $force);
            case 1:
                Composer $composer2 = (Composer) obj;
                int $force2 = (Integer) obj2;
                return VolumeKt.d((SubspaceModifier) this.primary, (Function1) this.secondary, this.value, this.changed, $composer2, $force2);
            case 2:
                Composer $composer3 = (Composer) obj;
                // Before the call, changed has bit 0 set and is run through updateChangedFlags;
                // for example, changed 4 becomes 5 first. The second invoke argument is not read
                // in this branch or in the next two.
                CarouselPickerKt.TimePickerView((Modifier) this.primary, this.value, (Function1) this.secondary, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                Composer $composer4 = (Composer) obj;
                RecorderSheetComponentsKt.recorderToggleButton(this.value, (n) this.primary, (ThemeConfig) this.secondary, $composer4, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                Composer $composer5 = (Composer) obj;
                TrackOverviewMapContainer.composeMapContent((List) this.primary, this.value, (Function0) this.secondary, $composer5, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }
}
