/*
 * One-argument function that carries four untyped captured values and reinterprets them according
 * to d. Kind 0 treats them as an A_2, DialogManager, SpatialDialogProperties and Session for
 * SpatialDialogKt.c, applied to a DisposableEffectScope. Kind 1 treats them as an ArrayList,
 * IntVolumeSize, RowColumnMeasurePolicy and MeasureScope for RowColumnMeasurePolicy.a, applied to
 * a PlacementScope. Any other kind treats them as a RealmAnySetOperator, UpdatePolicy, Map and
 * JvmMemTrackingAllocator for RealmAnySetOperator.a, applied to a RealmAny.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.xr.compose.platform.DialogManager;
import androidx.xr.compose.subspace.RowColumnMeasurePolicy;
import androidx.xr.compose.subspace.layout.MeasureScope;
import androidx.xr.compose.subspace.layout.Placeable;
import androidx.xr.compose.unit.IntVolumeSize;
import androidx.xr.runtime.Session;

import i4.A_2;

import io.realm.kotlin.UpdatePolicy;
import io.realm.kotlin.internal.RealmAnySetOperator;
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator;
import io.realm.kotlin.types.RealmAny;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class l implements Function1 {
    public final int d;
    public final Object e;
    public final Object f;
    public final Object g;
    public final Object h;

    /**
     * The parameter names fit only kind 0; for other kinds the same four slots hold the list,
     * size, policy and scope, or the operator, update policy, map and allocator.
     */
    public l(Object receiver, Object dialogManager, Object properties, Object session, int kind) {
        this.d = kind;
        this.e = receiver;
        this.f = dialogManager;
        this.g = properties;
        this.h = session;
    }

    @Override
    public final Object invoke(Object value) {
        // Casts run at call time, so values of the wrong types for d fail with ClassCastException
        // only when invoked, not at construction.
        switch (this.d) {
            case 0:
                return SpatialDialogKt.c(
                        (A_2) this.e,
                        (DialogManager) this.f,
                        (SpatialDialogProperties) this.g,
                        (Session) this.h,
                        (DisposableEffectScope) value);
            case 1:
                return RowColumnMeasurePolicy.a(
                        (ArrayList) this.e,
                        (IntVolumeSize) this.f,
                        (RowColumnMeasurePolicy) this.g,
                        (MeasureScope) this.h,
                        (Placeable.PlacementScope) value);
            default:
                return RealmAnySetOperator.a(
                        (RealmAnySetOperator) this.e,
                        (UpdatePolicy) this.f,
                        (Map) this.g,
                        (JvmMemTrackingAllocator) this.h,
                        (RealmAny) value);
        }
    }
}
