package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.belsaren.android.footprint.ui.components.guideScreen.NewFeatureComposables;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class r implements Function2 {
    public final int d;
    public final Object e;
    public final long f;
    public final Function0 g;
    public final Object h;
    public final Object i;
    public final int m;
    public final int n;

    public r(
            Alignment alignment,
            long width,
            Function0 onDismiss,
            SpatialPopupProperties properties,
            Function2 content,
            int changedFlags,
            int changedFlags2,
            int kind) {
        this.d = kind;
        this.e = alignment;
        this.f = width;
        this.g = onDismiss;
        this.h = properties;
        this.i = content;
        this.m = changedFlags;
        this.n = changedFlags2;
    }

    public r(
            String label,
            long width,
            ImageVector icon,
            Painter painter,
            Function0 onClick,
            int changedFlags,
            int changedFlags2) {
        this.d = 2;
        this.e = label;
        this.f = width;
        this.h = icon;
        this.i = painter;
        this.g = onClick;
        this.m = changedFlags;
        this.n = changedFlags2;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.d) {
            case 0:
                return SpatialPopupKt.c(
                        (Alignment) this.e,
                        this.f,
                        this.g,
                        (SpatialPopupProperties) this.h,
                        (Function2) this.i,
                        this.m,
                        this.n,
                        (Composer) composer,
                        ((Integer) changed).intValue());
            case 1:
                return SpatialPopupKt.d(
                        (Alignment) this.e,
                        this.f,
                        this.g,
                        (SpatialPopupProperties) this.h,
                        (Function2) this.i,
                        this.m,
                        this.n,
                        (Composer) composer,
                        ((Integer) changed).intValue());
            default:
                ((Integer) changed).intValue();
                int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.m | 1);
                NewFeatureComposables.SocialButton((String) this.e, this.f, (ImageVector) this.h, (Painter) this.i, this.g, (Composer) composer, updatedFlags, this.n);
                return Unit.INSTANCE;
        }
    }
}
