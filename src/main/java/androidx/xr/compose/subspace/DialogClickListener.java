/*
 * Routes an Android view click to one of two static handlers, chosen by an int fixed at
 * construction. The stored dialog manager and the clicked view are passed to whichever handler
 * runs.
 */
package androidx.xr.compose.subspace;

import android.view.View;

import androidx.xr.compose.platform.DialogManager;

public final class DialogClickListener implements View.OnClickListener {
    /** Selects which click handler {@link #onClick} runs. */
    public final int type;
    public final DialogManager dialogManager;

    public DialogClickListener(DialogManager dialogManager, int i) {
        this.type = i;
        this.dialogManager = dialogManager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        // Only 0 selects the first handler. Every other value, including negatives, falls to the
        // default branch.
        switch (this.type) {
            case 0:
                SpatialPanelKt$SpatialPanel$1$1.e(this.dialogManager, it);
                return;
            default:
                SpatialPanelKt.b(this.dialogManager, it);
                return;
        }
    }
}
