/*
 * Fills a LazyListScope with config panel items built from a captured list, a selection callback
 * and a state holder. Mode 0 builds the track color items and any other mode uses the general item
 * builder; both receive the same three captured values.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ConfigPanelListBuilder implements Function1 {
    public final int mode;
    public final List items;
    public final Function1 onItemSelected;
    public final MutableState state;

    public ConfigPanelListBuilder(List items, Function1 onItemSelected, MutableState state, int mode) {
        this.mode = mode;
        this.items = items;
        this.onItemSelected = onItemSelected;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int mode = this.mode;
        // The cast happens before the switch, so an argument that is not a LazyListScope fails in
        // every mode.
        LazyListScope lazyListScope = (LazyListScope) obj;
        switch (mode) {
            case 0:
                return ConfigPanelKt$ConfigPanel$15$1$1$6.buildTrackColorItems(this.items, this.onItemSelected, this.state, lazyListScope);
            default:
                return ConfigPanelKt$ConfigPanel$15$1$1$7.buildItems(this.items, this.onItemSelected, this.state, lazyListScope);
        }
    }
}
