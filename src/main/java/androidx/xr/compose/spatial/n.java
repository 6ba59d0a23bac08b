/*
 * Two-argument callback holding a Session. It unboxes both arguments as Float and passes them with
 * the session to SpatialDialogKt$LayoutSpatialDialog$2$1$1.e when d is 0, or to
 * SpatialDialogKt$LayoutSpatialDialog$5$1$1.e otherwise.
 */
package androidx.xr.compose.spatial;

import androidx.xr.runtime.Session;

import kotlin.jvm.functions.Function2;

public final class n implements Function2 {
    public final int d;
    public final Session e;

    public n(Session session, int kind) {
        this.d = kind;
        this.e = session;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.d) {
            case 0:
                // A null or non-Float argument throws while unboxing, before the session is used.
                float floatValue = (Float) first;
                float floatValue2 = (Float) second;
                return SpatialDialogKt$LayoutSpatialDialog$2$1$1.e(this.e, floatValue, floatValue2);
            default:
                float floatValue3 = (Float) first;
                float floatValue4 = (Float) second;
                return SpatialDialogKt$LayoutSpatialDialog$5$1$1.e(this.e, floatValue3, floatValue4);
        }
    }
}
