/*
 * Holds the full argument set for ShareDialogKt.MapWithElevationCard plus two flag words, and
 * repeats that call when invoked with a Composer. The arguments are a Bitmap, two lists, three
 * doubles, an int, a ShareDate, a String, a boolean and a Modifier. Both branches of the mode
 * switch make the same call, so the stored mode does not change what is called. The first flag
 * word gets bit 0 set before normalising, the second is normalised as stored, and the invocation
 * returns Unit.INSTANCE.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import sharecard.ShareDate;

public final class MapRouteComposable implements Function2 {
    public final int mode;
    public final Bitmap value$delegate;
    public final List permissionState;
    public final List onShare;
    public final double onClick;
    public final double $hazeState;
    public final double intent;
    public final int $state;
    public final ShareDate $viewModelStoreOwner;
    public final String handleLifecycleEvents;
    public final boolean enabled;
    public final Modifier $entry;
    /**
     * First changed-flags word; bit 0 is forced on before updateChangedFlags runs.
     */
    public final int _bitmap;
    /**
     * Second changed-flags word, normalised without setting any bit.
     */
    public final int $onEvent;

    public MapRouteComposable(final Bitmap value$delegate, final List permissionState, final List onShare,
            final double onClick, final double $hazeState, final double intent, final int $state,
            final ShareDate $viewModelStoreOwner, final String handleLifecycleEvents, final boolean enabled,
            final Modifier $entry, final int _bitmap, final int $onEvent, final int mode) {
        this.mode = mode;
        this.value$delegate = value$delegate;
        this.permissionState = permissionState;
        this.onShare = onShare;
        this.onClick = onClick;
        this.$hazeState = $hazeState;
        this.intent = intent;
        this.$state = $state;
        this.$viewModelStoreOwner = $viewModelStoreOwner;
        this.handleLifecycleEvents = handleLifecycleEvents;
        this.enabled = enabled;
        this.$entry = $entry;
        this._bitmap = _bitmap;
        this.$onEvent = $onEvent;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int mode = this.mode;
        final Composer composer = (Composer) o;
        // Both cases are identical, so mode 0, 1 or -1 all produce the same MapWithElevationCard
        // call.
        switch (mode) {
            case 0: {
                ((Number) o2).intValue();
                final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this._bitmap | 0x1);
                // Unlike the first word, no bit is OR-ed in here. An $onEvent of 4 enters
                // updateChangedFlags as 4, while a _bitmap of 4 enters as 5.
                final int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$onEvent);
                final boolean enabled = this.enabled;
                final Modifier $entry = this.$entry;
                // Arguments follow constructor order exactly: the Bitmap, the two lists, the three
                // doubles, the int, the ShareDate, the String, the boolean and the Modifier. The
                // Composer and the two normalised flag words are appended last.
                ShareDialogKt.MapWithElevationCard(this.value$delegate, this.permissionState, this.onShare,
                        this.onClick, this.$hazeState, this.intent, this.$state, this.$viewModelStoreOwner,
                        this.handleLifecycleEvents, enabled, $entry, composer, updateChangedFlags,
                        updateChangedFlags2);
                return Unit.INSTANCE;
            }
            // Kept in step with case 0, so any change to the call must be made in both places to
            // keep modes equivalent.
            default: {
                ((Number) o2).intValue();
                final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this._bitmap | 0x1);
                final int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$onEvent);
                final boolean enabled = this.enabled;
                final Modifier $entry = this.$entry;
                ShareDialogKt.MapWithElevationCard(this.value$delegate, this.permissionState, this.onShare,
                        this.onClick, this.$hazeState, this.intent, this.$state, this.$viewModelStoreOwner,
                        this.handleLifecycleEvents, enabled, $entry, composer, updateChangedFlags,
                        updateChangedFlags2);
                return Unit.INSTANCE;
            }
        }
    }
}
