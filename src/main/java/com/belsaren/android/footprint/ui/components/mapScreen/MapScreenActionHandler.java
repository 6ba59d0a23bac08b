/*
 * Packages an action on the map screen state as a no-argument callback, keeping a scope object
 * alongside the state. Modes 0 and 1 each pass the scope and a newly built block bound to the
 * state to C_2.z. Mode 2 and any higher value delegate to a click handler that receives both the
 * state and the scope.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import app.mapscreen.MapScreenState;

import i4.A_2;
import i4.C_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MapScreenActionHandler implements Function0 {
    public final int mode;
    public final A_2 scope;
    public final MapScreenState viewModel;

    public MapScreenActionHandler(int mode, A_2 scope, MapScreenState viewModel) {
        this.mode = mode;
        this.scope = scope;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // A new block object is built on every invoke and bound to the view model passed
                // at construction.
                C_2.z(this.scope, null, new MapScreenKt$MapScreen$19$7$4$1$1(this.viewModel, null), 3);
                return Unit.INSTANCE;
            case 1:
                C_2.z(this.scope, null, new MapScreenKt$MapScreen$19$7$5$1$1(this.viewModel, null), 3);
                return Unit.INSTANCE;
            default:
                return MapScreenKt$MapScreen$19$50.onClick(this.viewModel, this.scope);
        }
    }

    /**
     * Fixes mode 2, so objects made by this constructor always take the default branch.
     */
    public MapScreenActionHandler(MapScreenState viewModel, A_2 scope) {
        this.mode = 2;
        this.viewModel = viewModel;
        this.scope = scope;
    }
}
