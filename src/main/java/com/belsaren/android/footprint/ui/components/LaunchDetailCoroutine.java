/*
 * Click handler that starts background work for the detail panel. Invoke launches a coroutine in
 * the held AsyncScope and returns Unit at once without waiting for it. The context, callbacks and
 * MutableState holders are all passed into the coroutine body, and invoke itself reads none of
 * them.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import coroutines.AsyncScope;
import coroutines.CoroutineLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 协程启动包装
 */
public final class LaunchDetailCoroutine implements Function0 {
    public final AsyncScope scope;
    public final Context context;
    public final Function1 onItemSelected;
    public final MutableState isGlobalLoading;
    public final MutableState groupKeys;
    public final MutableState selectedTrip;
    public final MutableState days;
    public final Function2 onDropdownClick;
    public final MutableState selectedYearSlot;
    public final MutableState selectedMonthSlot;
    public final MutableState selectedDaySlot;
    public final MutableState years;

    public LaunchDetailCoroutine(AsyncScope scope, Context context,
            Function1 onItemSelected,
            MutableState isGlobalLoading,
            MutableState groupKeys,
            MutableState selectedTrip,
            MutableState days,
            Function2 onDropdownClick,
            MutableState selectedYearSlot,
            MutableState selectedMonthSlot,
            MutableState selectedDaySlot,
            MutableState years) {
        this.scope = scope;
        this.context = context;
        this.onItemSelected = onItemSelected;
        this.isGlobalLoading = isGlobalLoading;
        this.groupKeys = groupKeys;
        this.selectedTrip = selectedTrip;
        this.days = days;
        this.onDropdownClick = onDropdownClick;
        this.selectedYearSlot = selectedYearSlot;
        this.selectedMonthSlot = selectedMonthSlot;
        this.selectedDaySlot = selectedDaySlot;
        this.years = years;
    }

    @Override
    public final Object invoke() {
        // A new body object is built on each call, so each tap launches its own coroutine with the
        // same shared state holders.
        CoroutineLauncher.launch(scope, null, new DetailDataPanelKt$DetailDataPanel$16$1$4$5$1$1(context, onItemSelected, isGlobalLoading, groupKeys, selectedTrip, days, onDropdownClick, selectedYearSlot, selectedMonthSlot, selectedDaySlot, years, null), 3);
        return Unit.INSTANCE;
    }
}
