/*
 * Stores five click callbacks and a modifier and draws one of two screens again when invoked with
 * a Composer. The mode given at construction picks the target: 0 calls
 * DataBackupScreenKt.dataBackupScreen, and any other value calls SettingsScreenKt.SettingsScreen.
 * Both targets receive the same callbacks in the same order, plus the changed mask with its lowest
 * bit forced.
 */
package com.belsaren.android.footprint.ui.components.dataBackup;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.settingScreen.SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DataBackupButtonsComposable implements Function2 {

    public final int mode;

    // dataBackupScreen() / SettingsScreen() 的参数
    public DataBackupButtonsComposable(Function0<Unit> $onBackup, Function0<Unit> $onRestore, Function0<Unit> $onDelete, Function0<Unit> $onExport, Function0<Unit> $onImport, Modifier.Companion $modifier, int $$changed,int $switching) {
        this.mode=$switching;
        this.onBackup = $onBackup;
        this.onRestore = $onRestore;
        this.onDelete = $onDelete;
        this.onExport = $onExport;
        this.onImport = $onImport;
        this.modifier = $modifier;
        this.changedFlags = $$changed;
    }

    public final Function0<Unit> onBackup;
    public final Function0<Unit> onRestore;
    public final Function0<Unit> onDelete;
    public final Function0<Unit> onExport;
    public final Function0<Unit> onImport;
    public final Modifier.Companion modifier;
    public final int changedFlags;

    @Override
    public final Object invoke(Object composer, Object $this_backupButtonDrawer) {
        switch (this.mode) {
            case 0:{
                ((Integer) $this_backupButtonDrawer).getClass();
                int $dirty = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // The modifier is widened to Modifier and then cast back to Modifier.Companion, so
                // the target receives the same stored Companion instance.
                Modifier $this$invoke = this.modifier;
                Function0 $onClick = (Function0) this.onImport;
                Modifier.Companion $this$invoke2 = (Modifier.Companion) $this$invoke;
                DataBackupScreenKt.dataBackupScreen(this.onBackup, this.onRestore, this.onDelete, this.onExport, $onClick, $this$invoke2, (Composer) composer, $dirty);
                return Unit.INSTANCE;
            }
            default: {
                ((Integer) $this_backupButtonDrawer).getClass();
                int $dirty1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                Modifier $this$invoke3 = this.modifier;
                Function0 $onClick2 = (Function0) this.onImport;
                SettingsScreenKt.SettingsScreen(this.onBackup, this.onRestore, this.onDelete, this.onExport, $onClick2, (Modifier.Companion) $this$invoke3, (Composer) composer, $dirty1);
                return Unit.INSTANCE;
            }
        }
    }
}
