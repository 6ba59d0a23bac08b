/*
 * Replays one of seven composables when Compose restarts its scope: topToolBar, dateItem,
 * ImportProgressDialog, PhotoImportScreen, LogContentArea, ConfigToggleButton or
 * OverviewPageOneView. Each constructor fixes kind and packs its arguments into five shared slots
 * plus the change bits. Invoke switches on kind, casts the slots back to the types that
 * constructor stored and forwards them with the composer. The same slot therefore holds different
 * things for different kinds.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.Manager.LogReadResult;
import com.belsaren.android.footprint.ui.components.logViewer.LogViewerScreenKt;
import com.belsaren.android.footprint.ui.components.mapScreen.ConfigPanelComposables;
import com.belsaren.android.footprint.ui.components.trackOverview.OverviewPageOneUi;

import data.LongPair;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import theme.ThemeConfig;

/**
 * 重组回调分派 — DetailDataPanel / DialogComponents / PhotoImportScreen / LogViewerScreen / ConfigPanel / OverviewPageOne
 */
public final class ComposeDispatcher implements Function2 {
    /**
     * The fields target, flag, callback, extra and modifier are untyped slots whose meaning
     * depends on kind. A slot's name says nothing about what it holds for a given constructor.
     */
    public final Object target;
    public final boolean flag;
    public final Object callback;
    public final Object extra;
    public final Object modifier;
    public final int changedBits;
    /**
     * Kind selects the composable in invoke: 0 is topToolBar, 1 is dateItem, 2 is
     * ImportProgressDialog, 3 is PhotoImportScreen, 4 is LogContentArea, 5 is ConfigToggleButton
     * and 6 is OverviewPageOneView.
     */
    public final int kind;

    // topToolBar
    public ComposeDispatcher(boolean isDarkMode, ThemeConfig themeConfig,
            Function0<Unit> onClick,
            Function0<Unit> index, Function0<Unit> compose,
            int changedBits) {
        // For topToolBar, target holds the theme. Callback, extra and modifier hold the three
        // click handlers in the order topToolBar takes them.
        this.kind = 0;
        this.flag = isDarkMode;
        this.target = themeConfig;
        this.callback = onClick;
        this.extra = index;
        this.modifier = compose;
        this.changedBits = changedBits;
    }

    // dateItem(dataTime, index, inSelectionMode, themeConfig, callback)
    public ComposeDispatcher(Integer dataTime, LongPair index,
            boolean inSelectionMode, ThemeConfig themeConfig,
            Function0<Unit> callback, int changedBits) {
        // For dateItem, extra holds the Integer, modifier the LongPair and target the theme.
        // Invoke reads them back in that arrangement.
        this.kind = 1;
        this.extra = dataTime;
        this.modifier = index;
        this.flag = inSelectionMode;
        this.target = themeConfig;
        this.callback = callback;
        this.changedBits = changedBits;
    }

    // ImportProgressDialog
    public ComposeDispatcher(boolean isImporting, String progressMessage, String remainingTime,
            Float progress, Function0<Unit> onCancel,
            int changedBits) {
        // For the progress dialog, target holds the message, extra the remaining-time text,
        // modifier the Float progress and callback the cancel handler.
        this.kind = 2;
        this.flag = isImporting;
        this.target = progressMessage;
        this.extra = remainingTime;
        this.modifier = progress;
        this.callback = onCancel;
        this.changedBits = changedBits;
    }

    // PhotoImportScreen
    public ComposeDispatcher(Function0<Unit> callback, Function0<Unit> extra,
            Function0<Unit> modifier, boolean flag,
            Modifier.Companion target, int changedBits) {
        // For PhotoImportScreen, the three handlers sit in callback, extra and modifier in
        // argument order. Target holds the Modifier.Companion.
        this.kind = 3;
        this.callback = callback;
        this.extra = extra;
        this.modifier = modifier;
        this.flag = flag;
        this.target = target;
        this.changedBits = changedBits;
    }

    // LogContentArea
    public ComposeDispatcher(LogReadResult callback, boolean extra,
            Function0<Unit> listState, LazyListState modifier,
            Modifier compose, int changedBits) {
        // The LogReadResult is stored in target, the Function0 in callback, the LazyListState in
        // extra and the Modifier in modifier. Invoke reads them from those same slots.
        this.kind = 4;
        this.target = callback;
        this.flag = extra;
        this.callback = listState;
        this.extra = modifier;
        this.modifier = compose;
        this.changedBits = changedBits;
    }

    // ConfigToggleButton
    public ComposeDispatcher(String mapType, boolean isAnchored,
            Function1<String, Unit> onToggleAnchor,
            ThemeConfig themeConfig, Modifier modifier, int changedBits) {
        // For ConfigToggleButton, the map type String is stored in callback and the Function1
        // toggle handler in extra.
        this.kind = 5;
        this.callback = mapType;
        this.flag = isAnchored;
        this.extra = onToggleAnchor;
        this.target = themeConfig;
        this.modifier = modifier;
        this.changedBits = changedBits;
    }

    // OverviewPageOneView
    public ComposeDispatcher(List target, List extra, Function0<Unit> callback,
            boolean flag, Modifier modifier,
            int changedBits) {
        // For OverviewPageOneView, the two lists go into target and extra in argument order.
        this.kind = 6;
        this.target = target;
        this.extra = extra;
        this.callback = callback;
        this.flag = flag;
        this.modifier = modifier;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Each branch casts the slots back to the types its constructor stored. If kind and
        // contents disagree, a ClassCastException is thrown.
        switch (kind) {
            // Every branch first ORs the saved bits with 1, the force flag, and runs them through
            // updateChangedFlags before the call. The Int argument of invoke is not used.
            case 0 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1); Function0<Unit> extraCallback = (Function0<Unit>) extra; Function0<Unit> modifierCallback = (Function0<Unit>) modifier; DetailDataPanelKt.topToolBar(flag, (ThemeConfig) target, (Function0<Unit>) callback, extraCallback, modifierCallback, composer, updateChangedFlags); return Unit.INSTANCE; }
            case 1 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1); LongPair longPair = (LongPair) modifier; ThemeConfig themeConfig = (ThemeConfig) target; Function0<Unit> onClick = (Function0<Unit>) callback; DetailDataPanelKt.dateItem((Integer) extra, longPair, flag, themeConfig, onClick, composer, updateChangedFlags); return Unit.INSTANCE; }
            case 2 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            Float progress = (Float) modifier; Function0<Unit> onCancel = (Function0<Unit>) callback;
            DialogComponents.ImportProgressDialog(flag, (String) target, (String) extra, progress, onCancel, composer, updateChangedFlags); return Unit.INSTANCE; }
            // Default appears before case 3 in the source but is chosen only when no case matches.
            // It therefore handles kind 6 and any other value.
            default -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            boolean flag = this.flag; Modifier modifierValue = (Modifier) modifier;
            OverviewPageOneUi.OverviewPageOneView((List) target, (List) extra, (Function0<Unit>) callback, flag, modifierValue, composer, updateChangedFlags); return Unit.INSTANCE; }
            case 3 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            PhotoImportScreenKt.PhotoImportScreen((Function0<Unit>) callback, (Function0<Unit>) extra, (Function0<Unit>) modifier, flag, (Modifier.Companion) target, composer, updateChangedFlags); return Unit.INSTANCE; }
            case 4 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            boolean flag = this.flag; Modifier modifierValue = (Modifier) modifier;
            LogViewerScreenKt.LogContentArea((LogReadResult) target, flag, (Function0<Unit>) callback, (LazyListState) extra, modifierValue, composer, updateChangedFlags); return Unit.INSTANCE; }
            case 5 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1); ThemeConfig themeConfig = (ThemeConfig) target;
            Modifier modifierValue = (Modifier) modifier;
            ConfigPanelComposables.ConfigToggleButton((String) callback, flag, (Function1<String, Unit>) extra, themeConfig, modifierValue, composer, updateChangedFlags); return Unit.INSTANCE; }
        }
    }
}
