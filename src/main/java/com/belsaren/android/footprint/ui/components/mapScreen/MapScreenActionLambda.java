/*
 * Bundles two unrelated map-screen actions behind one Function0, chosen by caseIndex. subject and
 * target are untyped captures whose real types depend on the case. Case 0 either opens LabActivity
 * with a target_screen extra or sets hasLocation on a MapScreenState to true, depending on
 * isFlagSet. Every other index updates an integer MutableState that holds how many list items to
 * show.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.MutableState;

import app.mapscreen.MapScreenState;

import com.belsaren.android.footprint.LabActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MapScreenActionLambda implements Function0 {
    public final int caseIndex;
    public final boolean isFlagSet;
    public final Object subject;
    public final Object target;

    public MapScreenActionLambda(int caseIndex, Object subject, boolean isFlagSet, Object target) {
        this.caseIndex = caseIndex;
        this.isFlagSet = isFlagSet;
        this.subject = subject;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                // In case 0, subject must be a Context when isFlagSet is true, and target must be
                // a MapScreenState when it is false. A capture of the wrong type throws
                // ClassCastException only when invoke runs.
                if (this.isFlagSet) {
                    Context context = (Context) this.subject;
                    Intent intent = new Intent(context, LabActivity.class);
                    intent.putExtra("target_screen", "ble_share");
                    context.startActivity(intent);
                } else {
                    MapScreenState state = (MapScreenState) this.target;
                    Boolean value = Boolean.TRUE;
                    state.hasLocation.setValue(value);
                }
                return Unit.INSTANCE;
            default:
                MutableState state = (MutableState) this.target;
                // Reset to 15, or grow by 15 up to the list size
                int count = 15;
                if (!this.isFlagSet) {
                    int next = ((Number) state.getValue()).intValue() + 15;
                    count = ((List) this.subject).size();
                    // Example: a state of 30 and a list of 40 give next 45, which exceeds 40, so
                    // 40 is stored. With a list of 100, 45 is stored. A list shorter than the
                    // current value shrinks it to the list size, but when isFlagSet is true the
                    // list is never read.
                    if (next <= count) {
                        count = next;
                    }
                }
                state.setValue(count);
                return Unit.INSTANCE;
        }
    }
}
