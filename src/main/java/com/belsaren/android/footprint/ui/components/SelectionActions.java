/*
 * Backs the export and selection actions of a detail panel over StepDataRealmModel records, each
 * identified by its getDataTime value. The first constructor fixes mode 0 and stores a scope and a
 * Context. The second takes a z2.f handler and a caller-chosen mode, and stores its fifth state in
 * target. Because handler, target and the four states hold different types in different modes, the
 * constructor used and the mode must match the casts in invoke.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.R;
import com.belsaren.android.footprint.model.StepDataRealmModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SelectionActions implements Function0 {
    // 0 = export, 1 = toggle select all, otherwise reset selection
    public final int mode;
    /**
     * handler is the i4.A_2 scope in mode 0, a Function1 in mode 1 and a Function0 otherwise.
     */
    public final Object handler;
    /**
     * target is the Context in mode 0, a MutableState receiving the chosen records in mode 1, and
     * a MutableState holding a single record or null otherwise.
     */
    public final Object target;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final MutableState fourthState;

    /**
     * Mode 0 constructor: firstState must hold the List of records to export.
     */
    public SelectionActions(i4.A_2 coroutineScope, Context context, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4) {
        this.mode = 0;
        this.handler = coroutineScope;
        this.target = context;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.thirdState = mutableState3;
        this.fourthState = mutableState4;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                MutableState mutableState = this.firstState;
                Context context = (Context) this.target;
                // An empty list only shows a toast (0 is Toast.LENGTH_SHORT), and no work is
                // handed on.
                if (((Collection) ((List) mutableState.getValue())).isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.export_no_data), 0).show();
                } else {
                    // For a non-empty list, the Context, states two to four and the record list go
                    // into a new DetailDataPanel block, which is passed with the scope and i4.N.c
                    // to i4.C_2.z.
                    i4.C_2.z((i4.A_2) this.handler, i4.N.c, new DetailDataPanelKt$DetailDataPanel$16$1$2$1$1(context, this.secondState, this.thirdState, this.fourthState, mutableState, null), 2);
                }
                return Unit.INSTANCE;
            case 1:
                // Mode 1 acts only when select mode is on or the second state's flag is set;
                // otherwise it returns Unit and nothing changes.
                if (DetailDataPanelKt.isSelectMode(this.firstState) || DetailDataPanelKt.getFlagValue(this.secondState)) {
                    MutableState mutableState2 = this.thirdState;
                    Set currentSelection = (Set) mutableState2.getValue();
                    // thirdState holds the selected times and fourthState the records; only sizes
                    // are compared, so 3 records with 3 selected times counts as full, while 0
                    // records never does.
                    MutableState mutableState3 = this.fourthState;
                    // Everything already selected: clear; otherwise select every record
                    if (currentSelection.size() == ((List) mutableState3.getValue()).size() && !((Collection) ((List) mutableState3.getValue())).isEmpty()) {
                        mutableState2.setValue(A2.I_2.d);
                    } else {
                        // Each record's time is collected and A2.y_2.w0 produces the Set stored as
                        // the new selection, so records sharing a time give one entry.
                        Iterable<StepDataRealmModel> records = (Iterable) ((List) mutableState3.getValue());
                        ArrayList allTimes = new ArrayList(A2.A_2.o(10, records));
                        for (StepDataRealmModel record : records) {
                            allTimes.add(Long.valueOf(record.getDataTime()));
                        }
                        Set allIds = A2.y_2.w0(allTimes);
                        mutableState2.setValue(allIds);
                    }
                    // With the flag set, the records whose times are in the new selection are
                    // written to target in list order, and that list is then passed to handler as
                    // a Function1.
                    if (DetailDataPanelKt.getFlagValue(this.secondState)) {
                        Iterable<StepDataRealmModel> allRecords = (Iterable) ((List) mutableState3.getValue());
                        ArrayList selectedRecords = new ArrayList();
                        for (StepDataRealmModel record2 : allRecords) {
                            if (((Set) mutableState2.getValue()).contains(Long.valueOf(record2.getDataTime()))) {
                                selectedRecords.add(record2);
                            }
                        }
                        MutableState mutableState4 = (MutableState) this.target;
                        mutableState4.setValue(selectedRecords);
                        Iterable<StepDataRealmModel> chosenRecords = (Iterable) ((List) mutableState4.getValue());
                        ArrayList chosenTimes = new ArrayList(A2.A_2.o(10, chosenRecords));
                        for (StepDataRealmModel record3 : chosenRecords) {
                            chosenTimes.add(Long.valueOf(record3.getDataTime()));
                        }
                        Set selectedIds = A2.y_2.w0(chosenTimes);
                        Iterable remainingSource = (Iterable) ((List) mutableState3.getValue());
                        ArrayList unselectedRecords = new ArrayList();
                        for (Object element : remainingSource) {
                            StepDataRealmModel record4 = (StepDataRealmModel) element;
                            if (!selectedIds.contains(Long.valueOf(record4.getDataTime()))) {
                                unselectedRecords.add(element);
                            }
                        }
                        ((Function1) this.handler).invoke((List) mutableState4.getValue());
                    }
                }
                return Unit.INSTANCE;
            default:
                // Reset mode: the first state becomes false and the second becomes A2.G.d before
                // the selection is rebuilt.
                this.firstState.setValue(Boolean.FALSE);
                A2.G emptyList = A2.G.d;
                this.secondState.setValue(emptyList);
                // When thirdState is true the selection becomes A2.I_2.d; otherwise it becomes
                // A2.W_2.g of the target record's time, or A2.I_2.d if target holds null. handler
                // runs as a Function0 only after every state is written.
                if (((Boolean) this.thirdState.getValue()).booleanValue()) {
                    this.fourthState.setValue(A2.I_2.d);
                } else {
                    StepDataRealmModel stepDataRealmModel = (StepDataRealmModel) ((MutableState) this.target).getValue();
                    MutableState mutableState5 = this.fourthState;
                    Long valueOf = stepDataRealmModel != null ? Long.valueOf(stepDataRealmModel.getDataTime()) : null;
                    mutableState5.setValue(valueOf != null ? A2.W_2.g(valueOf) : A2.I_2.d);
                }
                ((Function0) this.handler).invoke();
                return Unit.INSTANCE;
        }
    }

    /**
     * Second constructor: invoke casts handler to Function1 in mode 1 and to Function0 in other
     * non-zero modes, so the z2.f passed here must satisfy that cast.
     */
    public SelectionActions(z2.f function, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, int i) {
        this.mode = i;
        this.handler = function;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.thirdState = mutableState3;
        this.fourthState = mutableState4;
        this.target = mutableState5;
    }
}
