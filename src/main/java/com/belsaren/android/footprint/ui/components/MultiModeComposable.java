/*
 * Holds the arguments of one of six composables and replays the chosen call when invoked with a
 * Composer. Mode 0 calls CustomToast, 1 LoginScreen, 2 AppleStyleSwitch, 3 DeviceItem, 4 InfoRow,
 * and any other value RunningSettingsSheet. The two Object fields are cast per mode, so a mismatch
 * between the mode and the stored types surfaces as a ClassCastException only at invoke time.
 * Every branch passes the flag, both objects in a mode-specific order, and the changed flags with
 * their lowest bit set.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ble.DiscoveredDevice;
import com.belsaren.android.footprint.ui.components.guideScreen.AppleStyleSwitchKt;
import com.belsaren.android.footprint.ui.components.labScreen.BleLabScreenKt;
import com.belsaren.android.footprint.ui.components.mapScreen.ShareDialogKt;
import com.belsaren.android.footprint.ui.components.runningMode.RunningSettingsSheetKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class MultiModeComposable implements Function2 {
    public final int mode;
    public final Object first;
    public final boolean flag;
    public final Object second;
    public final int changed;

    /**
     * General constructor: note that changed comes before mode in the argument list, so the last
     * int picks the composable.
     */
    public MultiModeComposable(Object obj, boolean z, Object obj2, int i, int i2) {
        this.mode = i2;
        this.first = obj;
        this.flag = z;
        this.second = obj2;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        Integer num = (Integer) obj2;
        // In every branch changed is ORed with 1 before updateChangedFlags, so a stored 8 becomes
        // 9.
        switch (this.mode) {
            case 0:
                num.getClass();
                CustomToastKt.CustomToast((String) this.first, this.flag, (Modifier) this.second, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 1:
                num.getClass();
                LoginScreenKt.LoginScreen(this.flag, (Function0) this.first, (Function0) this.second, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 2:
                num.getClass();
                // Mode 2 requires second to be exactly a Modifier.Companion; any other Modifier
                // instance fails the cast.
                AppleStyleSwitchKt.AppleStyleSwitch(this.flag, (Function1) this.first, (Modifier.Companion) this.second, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 3:
                // Modes 3 and 5 unbox with intValue instead of getClass, which has the same effect
                // of throwing only on null.
                num.intValue();
                BleLabScreenKt.DeviceItem((DiscoveredDevice) this.first, this.flag, (Function0) this.second, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            case 4:
                num.getClass();
                // For InfoRow both strings come before the flag, unlike the other branches where
                // the flag leads.
                ShareDialogKt.InfoRow((String) this.first, (String) this.second, this.flag, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            default:
                num.intValue();
                RunningSettingsSheetKt.RunningSettingsSheet(this.flag, (Function0) this.first, (Function1) this.second, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
        }
    }

    /**
     * InfoRow constructor fixes mode 4: str is stored in first and str2 in second, matching the
     * casts in that branch.
     */
    public MultiModeComposable(String str, String str2, boolean z, int i) {
        this.mode = 4;
        this.first = str;
        this.second = str2;
        this.flag = z;
        this.changed = i;
    }

    /**
     * A z2.f is stored in first, so the mode chosen must be one whose branch casts first to a type
     * that the z2.f value satisfies.
     */
    public MultiModeComposable(boolean z, z2.f function, Object obj, int i, int i2) {
        this.mode = i2;
        this.flag = z;
        this.first = function;
        this.second = obj;
        this.changed = i;
    }
}
