/*
 * Gathers fifteen argument-only callbacks behind one Function1 that captures nothing but its
 * selector. The int given at construction picks a branch. invoke casts its single argument to that
 * branch's type, which is a placement scope, ComposeView, core entity, Session or View. It then
 * delegates to a static helper and returns the helper's result.
 */
package androidx.xr.compose.subspace;

import android.view.View;

import androidx.compose.ui.platform.ComposeView;
import androidx.xr.compose.subspace.layout.CoreContentlessEntity;
import androidx.xr.compose.subspace.layout.CoreMainPanelEntity;
import androidx.xr.compose.subspace.layout.Placeable;
import androidx.xr.runtime.Session;

import kotlin.jvm.functions.Function1;

public final class SubspaceLambdaDispatcher implements Function1 {
    /** Selects which lambda body {@link #invoke} runs. */
    public final int type;

    /**
     * The selector is the only state, so any two instances built with the same value behave
     * identically.
     */
    public SubspaceLambdaDispatcher(int type) {
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // An argument of the wrong type for the chosen branch throws ClassCastException. A null
        // argument passes the cast and reaches the helper as null.
        switch (type) {
            case 0:
                Placeable.PlacementScope it = (Placeable.PlacementScope) obj;
                return SpacerMeasurePolicy.a(it);
            case 1:
                ComposeView it2 = (ComposeView) obj;
                return RememberComposeViewKt.b(it2);
            case 2:
                CoreMainPanelEntity entity = (CoreMainPanelEntity) obj;
                return RememberCoreEntityKt.a(entity);
            case 3:
                CoreContentlessEntity entity2 = (CoreContentlessEntity) obj;
                return RememberCoreEntityKt.b(entity2);
            case 4:
                Placeable.PlacementScope it3 = (Placeable.PlacementScope) obj;
                return SpatialBoxMeasurePolicy.a(it3);
            case 5:
                return SpatialColumnKt.b((Session) obj);
            case 6:
                Placeable.PlacementScope it4 = (Placeable.PlacementScope) obj;
                return SpatialPanelKt.n(it4);
            case 7:
                Placeable.PlacementScope $this$layout = (Placeable.PlacementScope) obj;
                return SpatialPanelKt.o($this$layout);
            case 8:
                View it5 = (View) obj;
                return SpatialPanelKt.v(it5);
            case 9:
                Placeable.PlacementScope $this$null = (Placeable.PlacementScope) obj;
                return SpatialPanelKt.f($this$null);
            case 10:
                View it6 = (View) obj;
                return SpatialPanelKt.p(it6);
            case 11:
                Placeable.PlacementScope it7 = (Placeable.PlacementScope) obj;
                return SpatialPanelKt.l(it7);
            case 12:
                Placeable.PlacementScope it8 = (Placeable.PlacementScope) obj;
                return SpatialPanelKt.m(it8);
            case 13:
                return SpatialRowKt.a((Session) obj);
            // Selector 14, and every value outside 0 to 13, reaches this branch, which treats the
            // argument as a placement scope.
            default:
                Placeable.PlacementScope it9 = (Placeable.PlacementScope) obj;
                return VolumeKt.b(it9);
        }
    }
}
