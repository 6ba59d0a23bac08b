/*
 * Wraps a composable call on one captured object as a Kotlin Function2 of (Composer, Int), so it
 * can be stored and run again with the same target. The captured changed flags come from the
 * original call and kind picks which composable runs. Kind 0 hands both the captured flags and the
 * invoke-time int to SpatialComposeElement.b and returns its result; every other kind ignores the
 * invoke-time int, passes updateChangedFlags(changed | 1) and returns Unit.
 */
package androidx.xr.compose.platform;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.service.FloatingMonitorService;
import com.belsaren.android.footprint.service.FloatingRunningService;
import com.belsaren.android.footprint.service.StatusBarMonitorService;
import com.belsaren.android.footprint.ui.components.DropdownAlert;
import com.belsaren.android.footprint.ui.components.DropdownAlertData;
import com.belsaren.android.footprint.ui.components.DropdownAlertKt;
import com.belsaren.android.footprint.ui.components.VersionUpdateDialogManager;
import com.belsaren.android.footprint.ui.components.baiduBackup.BaiduBackupUiKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class j_2 implements Function2 {
    public final /* synthetic */ int changed;
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    /**
     * Parameter order is target, changed, kind, unlike h_2, which takes changed and kind first.
     */
    public j_2(Object target, int changed, int kind) {
        this.kind = kind;
        this.target = target;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObject, Object changedObject) {
        Object target = this.target;
        int changed = this.changed;
        int kind = this.kind;
        Composer composer = (Composer) composerObject;
        // Arrives boxed as a Number; only kind 0 reads it.
        int intValue = ((Number) changedObject).intValue();
        switch (kind) {
            case 0:
                // Only this branch returns the callee's result instead of Unit.
                return SpatialComposeElement.b((SpatialComposeElement) target, changed, composer, intValue);
            case 1:
                int keyZero = FloatingMonitorService.keyZero;
                ((FloatingMonitorService) target).floatingContent(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 2:
                FloatingRunningService floatingRunningService = (FloatingRunningService) target;
                int zero = FloatingRunningService.zero;
                // Every branch from 1 on sets bit 0 before updateChangedFlags, e.g. a captured 4
                // becomes 5.
                floatingRunningService.runningFloatingContent(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 3:
                int defaultIndex = StatusBarMonitorService.DEFAULT_INDEX;
                ((StatusBarMonitorService) target).StatusBarContent(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 4:
                ((DropdownAlert) target).Content(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 5:
                DropdownAlertKt.DropdownAlertView((DropdownAlertData) target, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 6:
                ((VersionUpdateDialogManager) target).Container(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            // Kind 7 and any unlisted value cast target to List, so a wrong kind fails with
            // ClassCastException here.
            default:
                BaiduBackupUiKt.drawInstructionCard((List) target, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
        }
    }
}
