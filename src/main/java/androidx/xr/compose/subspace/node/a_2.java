/*
 * Supplies a measure policy whose measure passes the scope, the child list and the volume
 * constraints straight to SubspaceLayoutNode.c and returns its result unchanged.
 */
package androidx.xr.compose.subspace.node;

import androidx.xr.compose.subspace.layout.MeasurePolicy;
import androidx.xr.compose.subspace.layout.MeasureResult;
import androidx.xr.compose.subspace.layout.MeasureScope;
import androidx.xr.compose.unit.VolumeConstraints;

import java.util.List;

public final class a_2 implements MeasurePolicy {
    @Override
    public final MeasureResult measure(MeasureScope measureScope, List list, VolumeConstraints volumeConstraints) {
        return SubspaceLayoutNode.c(measureScope, list, volumeConstraints);
    }
}
