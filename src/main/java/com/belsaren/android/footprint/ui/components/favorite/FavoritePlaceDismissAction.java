/*
 * Runs a dismiss-style action chosen by kind. For kinds 0 and 1, target and value are MutableState
 * holders: the first is set to false and the second is cleared to null. For any other kind, they
 * are a FavoritePlaceManager and a FavoritePlace, and the result of removePlace is returned.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.Manager.FavoritePlaceManager;
import com.belsaren.android.footprint.model.FavoritePlace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FavoritePlaceDismissAction implements Function0 {
    public final int kind;
    public final Object target;
    public final Object value;

    public FavoritePlaceDismissAction(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Kind decides how target and value are cast, so a pairing that does not match the kind
        // fails with ClassCastException only when invoke runs.
        switch (this.kind) {
            case 0:
                ((MutableState) this.target).setValue(Boolean.FALSE);
                ((MutableState) this.value).setValue(null);
                return Unit.INSTANCE;
            case 1:
                ((MutableState) this.target).setValue(Boolean.FALSE);
                ((MutableState) this.value).setValue(null);
                return Unit.INSTANCE;
            default:
                return FavoritePlacesScreenKt$FavoritePlacesScreen$1$1$2.removePlace((FavoritePlaceManager) this.target, (FavoritePlace) this.value);
        }
    }
}
