/*
 * Stores the arguments of BaiduBackupUiKt.drawAutoBackupCard and draws the card again when invoked
 * with a Composer. Before the call it sets the lowest bit of the stored changed mask, so a stored
 * 2 reaches updateChangedFlags as 3.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BaiduBackupSwitchComposable implements Function2 {

    /**
     * $tint is stored in the field named color and passed to drawAutoBackupCard as its second
     * argument, as a long.
     */
    public BaiduBackupSwitchComposable(boolean $enabled, long $tint, boolean $checked, Function1<? super Boolean, Unit> $onCheckedChange, int $changed) {
        this.enabled = $enabled;
        this.color = $tint;
        this.checked = $checked;
        this.onCheckedChange = $onCheckedChange;
        this.changedFlags = $changed;
    }

    // drawAutoBackupCard() 的参数
    public final boolean enabled;
    public final long color;
    public final boolean checked;
    public final Function1<? super Boolean, Unit> onCheckedChange;
    public final int changedFlags;


    @Override
    public final Object invoke(Object composer, Object $this_BackupRestoreDrawer) {
        ((Integer) $this_BackupRestoreDrawer).intValue();
        int $dirty = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        BaiduBackupUiKt.drawAutoBackupCard(this.enabled, this.color, this.checked, this.onCheckedChange, (Composer) composer, $dirty);
        return Unit.INSTANCE;
    }
}
