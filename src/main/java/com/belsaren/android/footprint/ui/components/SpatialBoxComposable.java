/*
 * Replays one of two composable calls from a Composer and an Integer. Modes 0 and 1, set through
 * the first constructor, both call RecordModeDialog with the flag, an int, a Function1 and two
 * Function0 values. Mode 2, fixed by the second constructor, calls SpatialBoxKt.a with a subspace
 * modifier, an alignment, the flag, a content lambda, both ints and the caller's Integer, and
 * returns its result. In modes 0 and 1 secondInt holds the changed flags, whereas mode 2 forwards
 * both ints untouched.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.xr.compose.subspace.SpatialBoxKt;
import androidx.xr.compose.subspace.layout.SpatialAlignment;
import androidx.xr.compose.subspace.layout.SubspaceModifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SpatialBoxComposable implements Function2 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final boolean flag;
    public final Object content;
    public final int firstInt;
    public final int secondInt;

    /**
     * Only 0 and 1 suit this constructor: any other mode lands in the default branch, which casts
     * first to SubspaceModifier, and a Function1 fails that cast.
     */
    public SpatialBoxComposable(boolean z, int i, Function1 function1, Function0 function0, Function0 function02, int i2, int i3) {
        this.mode = i3;
        this.flag = z;
        this.firstInt = i;
        this.first = function1;
        this.second = function0;
        this.content = function02;
        this.secondInt = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // The lowest bit is forced on, so a secondInt of 16 becomes 17; firstInt goes to
                // RecordModeDialog unchanged as its second argument.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.secondInt | 1);
                RecordModeDialogKt.RecordModeDialog(this.flag, this.firstInt, (Function1) this.first, (Function0) this.second, (Function0) this.content, composer, updateChangedFlags);
                return Unit.INSTANCE;
            // Mode 1 makes exactly the same call as mode 0.
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.secondInt | 1);
                RecordModeDialogKt.RecordModeDialog(this.flag, this.firstInt, (Function1) this.first, (Function0) this.second, (Function0) this.content, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            default:
                // Unlike the other modes, the caller's Integer is unboxed and forwarded, and
                // whatever SpatialBoxKt.a returns is returned instead of Unit.
                return SpatialBoxKt.a((SubspaceModifier) this.first, (SpatialAlignment) this.second, this.flag, (Function3) this.content, this.firstInt, this.secondInt, (Composer) obj, ((Integer) obj2).intValue());
        }
    }

    /**
     * The mode is fixed to 2, so these argument types always meet the casts in the default branch.
     */
    public SpatialBoxComposable(SubspaceModifier subspaceModifier, SpatialAlignment spatialAlignment, boolean z, Function3 function3, int i, int i2) {
        this.mode = 2;
        this.first = subspaceModifier;
        this.second = spatialAlignment;
        this.flag = z;
        this.content = function3;
        this.firstInt = i;
        this.secondInt = i2;
    }
}
