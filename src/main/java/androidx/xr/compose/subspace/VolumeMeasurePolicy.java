/*
 * Provides a stateless subspace MeasurePolicy that hands measuring to either a SpatialPanelKt or a
 * VolumeKt static helper. The scope, placeables list and constraints are passed through unchanged,
 * and the helper's result is returned.
 */
package androidx.xr.compose.subspace;

import androidx.xr.compose.subspace.layout.MeasurePolicy;
import androidx.xr.compose.subspace.layout.MeasureResult;
import androidx.xr.compose.subspace.layout.MeasureScope;
import androidx.xr.compose.unit.VolumeConstraints;

import java.util.List;

public final class VolumeMeasurePolicy implements MeasurePolicy {
    /** Selects which measure body {@link #measure} runs. */
    public final int type;

    public VolumeMeasurePolicy(int i) {
        this.type = i;
    }

    @Override // androidx.xr.compose.subspace.layout.MeasurePolicy
    public final MeasureResult measure(MeasureScope $this$measure, List placeables, VolumeConstraints volumeConstraints) {
        // Only 0 selects the SpatialPanelKt helper; any other value uses the VolumeKt helper.
        switch (this.type) {
            case 0:
                return SpatialPanelKt.a($this$measure, placeables, volumeConstraints);
            default:
                return VolumeKt.c($this$measure, placeables, volumeConstraints);
        }
    }
}
