/*
 * Stores the arguments of one of two composables and draws it again when invoked with a Composer
 * and an Integer. The constructor that was used fixes the mode. Mode 0 calls
 * BaiduBackupUiKt.drawActionButtons and mode 1 calls StayPointRenderer.placeNamesToggleBadge. Both
 * paths set the lowest bit of the stored changed mask before passing it on.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.mapScreen.StayPointRenderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BaiduBackupModeComposable implements Function2 {

    // 0: drawActionButtons，其他: placeNamesToggleBadge
    public final int mode;
    public final boolean enabled;
    public final boolean visible;
    public final boolean checked;
    public final Function0<Unit> onClick;
    // mode 0 时为 Function0，否则为 Modifier.Companion
    public final Object modifier;
    public final int changedFlags;


    // PlaceNamesToggleBadge() 的参数
    public BaiduBackupModeComposable(boolean $enabled, boolean $visible, Function0<Unit> $onClick, boolean $checked, Modifier.Companion $modifier, int $changed) {
        this.mode = 1;
        this.enabled = $enabled;
        this.visible = $visible;
        this.onClick = $onClick;
        this.checked = $checked;
        this.modifier = $modifier;
        this.changedFlags = $changed;
    }

// drawActionButtons() 的参数
    public BaiduBackupModeComposable(boolean $enabled, boolean $visible, boolean $checked, Function0<Unit> $onStartBackup, Function0<Unit> $onStartRestore, int $changed) {
        this.mode = 0;
        this.enabled = $enabled;
        this.visible = $visible;
        this.checked = $checked;
        this.onClick = $onStartBackup;
        this.modifier = $onStartRestore;
        this.changedFlags = $changed;
    }

    @Override
    public final Object invoke(Object composer, Object $this_BackupRestoreDrawer) {
        // In both branches the second argument must be a non-null Integer, or the cast and the
        // intValue/getClass call throw. Its value is never used.
        switch(this.mode) {
            case 0:
                ((Integer) $this_BackupRestoreDrawer).intValue();
                // changedFlags | 1 sets the lowest bit, which Compose reads as a forced
                // recomposition, before updateChangedFlags adjusts the mask; for example, a stored
                // 4 goes in as 5.
                int $dirty = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                BaiduBackupUiKt.drawActionButtons(this.enabled, this.visible, this.checked, this.onClick, (Function0<Unit>) this.modifier, (Composer) composer, $dirty);
                return Unit.INSTANCE;
            default:
                ((Integer) $this_BackupRestoreDrawer).getClass();
                int $dirty1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                // The argument order differs from the mode-0 call: onClick comes before checked
                // here.
                StayPointRenderer.placeNamesToggleBadge(this.enabled, this.visible, this.onClick, this.checked, (Modifier.Companion) this.modifier, (Composer) composer, $dirty1);
                return Unit.INSTANCE;
        }
    }
}
