/*
 * Adapts a Function0 click callback into another Function0<Unit> that carries an extra int tag.
 * Invoking it runs the wrapped callback directly on the calling thread and discards whatever that
 * callback returns. Exceptions from the callback pass through unchanged.
 */
package com.belsaren.android.footprint.ui.components.dataBackup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// 调用传入的点击回调
public final class DataBackupClickAction implements Function0<Unit> {
    public final int mode;

    /**
     * phase is stored in mode. Every branch of invoke, default included, calls onClick once and
     * returns Unit, so any int behaves the same.
     */
    public DataBackupClickAction(Function0<Unit> onClick,int phase) {
        this.mode=phase;
        this.onClick = onClick;
    }

    public final Function0<Unit> onClick;

    @Override
    public final Unit invoke() {
        // A mode above 5 or below 0 reaches the default branch, which acts exactly like the
        // numbered cases.
        switch(this.mode) {
            case 0:{
                this.onClick.invoke();
                return Unit.INSTANCE;
            }
            case 1: {
                this.onClick.invoke();
                return Unit.INSTANCE;
            }
            case 2: {
                this.onClick.invoke();
                return Unit.INSTANCE;
            }
            case 3: {
                this.onClick.invoke();
                return Unit.INSTANCE;
            }
            case 4: {
                this.onClick.invoke();
                return Unit.INSTANCE;
            }
            case 5: {
                this.onClick.invoke();
                return Unit.INSTANCE;
            }
            default:
                this.onClick.invoke();
                return Unit.INSTANCE;
        }
    }
}
