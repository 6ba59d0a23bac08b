/*
 * No-argument callback holding one target. It casts the target to a Function0 for
 * SpatialPopupKt$LayoutSpatialPopup$5.a when d is 0, or to a DialogManager for SpatialDialogKt.b
 * otherwise.
 */
package androidx.xr.compose.spatial;

import androidx.xr.compose.platform.DialogManager;

import kotlin.jvm.functions.Function0;

public final class v_2 implements Function0 {
    public final int d;
    public final Object e;

    public v_2(Object target, int kind) {
        this.d = kind;
        this.e = target;
    }

    @Override
    public final Object invoke() {
        switch (this.d) {
            case 0:
                return SpatialPopupKt$LayoutSpatialPopup$5.a((Function0) this.e);
            default:
                return SpatialDialogKt.b((DialogManager) this.e);
        }
    }
}
