/*
 * Supplies a subspace MeasurePolicy that measures through one of three static panel helpers. Each
 * helper receives the captured Android View plus the scope, measurables list and volume
 * constraints given to measure. The selector is fixed at construction, so one instance always
 * measures through the same helper.
 */
package androidx.xr.compose.subspace;

import android.view.View;

import androidx.xr.compose.subspace.layout.MeasurePolicy;
import androidx.xr.compose.subspace.layout.MeasureResult;
import androidx.xr.compose.subspace.layout.MeasureScope;
import androidx.xr.compose.unit.VolumeConstraints;

import java.util.List;

public final class SpatialPanelMeasurePolicy implements MeasurePolicy {
    /** Selects which measure body {@link #measure} runs. */
    public final int type;
    public final View view;

    public SpatialPanelMeasurePolicy(View view, int i) {
        this.type = i;
        this.view = view;
    }

    @Override // androidx.xr.compose.subspace.layout.MeasurePolicy
    public final MeasureResult measure(MeasureScope measureScope, List list, VolumeConstraints volumeConstraints) {
        // Selectors 0 and 1 have dedicated helpers. Selector 2, and every other value including
        // negatives, uses the third helper.
        switch (this.type) {
            case 0:
                return SpatialPanelKt.s(this.view, measureScope, list, volumeConstraints);
            case 1:
                return SpatialPanelKt.u(this.view, measureScope, list, volumeConstraints);
            default:
                return SpatialPanelKt.t(this.view, measureScope, list, volumeConstraints);
        }
    }
}
