/*
 * Builds lazy list content for a config panel by forwarding captured callbacks, theme settings and
 * state to one of two item builders when invoked with a LazyListScope. The constructor that is
 * used fixes the mode: the one taking two Lists sets mode 1, and the one taking a Function1 and a
 * third MutableState sets mode 0. The pages and entries fields are typed Object so they can hold
 * either form, and invoke casts them back according to the mode.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.jvm.functions.Function1;

import theme.ThemeConfig;

public final class ConfigPanelLazyBuilder implements Function1 {
    public final int mode;
    public final Function1 onItemClick;
    public final Function1 onItemLongClick;
    public final ThemeConfig pageItems;
    public final MutableState expandedState;
    /**
     * Holds a List in mode 1 and a Function1 in mode 0; entries likewise holds a List in mode 1
     * and a MutableState in mode 0.
     */
    public final Object pages;
    public final MutableState selectedState;
    public final Object entries;

    public ConfigPanelLazyBuilder(Function1 onItemClick, Function1 onItemLongClick, ThemeConfig pageItems, MutableState expandedState, List pages, MutableState selectedState, List entries) {
        this.mode = 1;
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.pageItems = pageItems;
        this.expandedState = expandedState;
        this.pages = pages;
        this.selectedState = selectedState;
        this.entries = entries;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                LazyListScope lazyListScope = (LazyListScope) obj;
                MutableState mutableState = this.selectedState;
                // The argument order here does not follow the field declarations: onItemLongClick
                // goes fourth and selectedState fifth, ahead of pages and entries.
                return ConfigPanelKt$ConfigPanel$15$1$1$1.buildItems(this.onItemClick, this.pageItems, this.expandedState, this.onItemLongClick, mutableState, (Function1) this.pages, (MutableState) this.entries, lazyListScope);
            }
            default: {
                LazyListScope lazyListScope = (LazyListScope) obj;
                // Any mode other than 0 ends up here, and the List casts hold only for objects
                // made by the first constructor.
                return ConfigPanelKt$ConfigPanel$15$1$1$4.buildItems(this.onItemClick, this.onItemLongClick, this.pageItems, this.expandedState, (List) this.pages, this.selectedState, (List) this.entries, lazyListScope);
            }
        }
    }

    /**
     * Sets mode 0. Its parameter order differs from the other constructor, so callers must follow
     * this exact order for values to land in the right fields.
     */
    public ConfigPanelLazyBuilder(Function1 onItemClick, ThemeConfig pageItems, Function1 onItemLongClick, Function1 pages, MutableState expandedState, MutableState selectedState, MutableState entries) {
        this.mode = 0;
        this.onItemClick = onItemClick;
        this.pageItems = pageItems;
        this.expandedState = expandedState;
        this.onItemLongClick = onItemLongClick;
        this.selectedState = selectedState;
        this.pages = pages;
        this.entries = entries;
    }
}
