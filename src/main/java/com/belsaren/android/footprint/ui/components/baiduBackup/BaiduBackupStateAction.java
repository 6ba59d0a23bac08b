/*
 * Turns a Boolean state into a no-argument action whose effect depends on the int mode. Mode 0
 * calls hideTokenDialog and returns its result, mode 1 sets the state to true, and every other
 * value sets it to false.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BaiduBackupStateAction implements Function0 {
    public final int mode;

    /**
     * The int named $actionEnabled is the mode, not a flag; for example, 2 and -1 both take the
     * default branch and clear the state.
     */
    public BaiduBackupStateAction(MutableState<Boolean> $selected, int $actionEnabled) {
        this.mode = $actionEnabled;
        this.state =$selected;
     }

    public final MutableState<Boolean> state;

    @Override
    public final Object invoke() {
        switch(this.mode) {
            case 0:
                return BaiduBackupScreenKt$BaiduBackupScreen$1$4.hideTokenDialog(this.state);
            case 1:
                ((MutableState) this.state).setValue(true);
                return Unit.INSTANCE;
            default:
                ((MutableState) this.state).setValue(false);
                return Unit.INSTANCE;
        }
    }
}
