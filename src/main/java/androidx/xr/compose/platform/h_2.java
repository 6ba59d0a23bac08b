/*
 * Packs sixteen separate composable calls into one Kotlin Function2 taking (Composer, Int), so a
 * call can be stored and run again with the same captured arguments. The constructor captures two
 * objects, scope and content, plus the caller's changed flags, and kind chooses the target. Kinds
 * 0 and 1 pass the captured flags and the invoke-time int straight to platform helpers; every
 * other kind ignores the invoke-time int, rebuilds the flags as updateChangedFlags(changed | 1),
 * calls an application composable and returns Unit.
 */
package androidx.xr.compose.platform;

import android.bluetooth.BluetoothDevice;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.xr.compose.spatial.SubspaceKt;

import com.belsaren.android.footprint.LocalBackupActivity;
import com.belsaren.android.footprint.Manager.LogReadResult;
import com.belsaren.android.footprint.TrainImportActivityKt;
import com.belsaren.android.footprint.ble.BlePairedDevice;
import com.belsaren.android.footprint.crash.CrashActivity;
import com.belsaren.android.footprint.location.LocationDataRecorder;
import com.belsaren.android.footprint.location.LocationManager2;
import com.belsaren.android.footprint.model.RunningDataRealmModel;
import com.belsaren.android.footprint.ui.components.DialogComponents;
import com.belsaren.android.footprint.ui.components.aboutScreen.AboutScreenKt;
import com.belsaren.android.footprint.ui.components.guideScreen.GuideScreenComponents;
import com.belsaren.android.footprint.ui.components.guideScreen.NewFeatureComposables;
import com.belsaren.android.footprint.ui.components.labScreen.BleLabScreenKt;
import com.belsaren.android.footprint.ui.components.logViewer.LogViewerScreenKt;
import com.belsaren.android.footprint.ui.components.mapScreen.MapScreenKt;
import com.belsaren.android.footprint.ui.components.mapScreen.RunningModeButtonKt;
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.StayDurationEvaluationBarKt;
import com.belsaren.android.footprint.ui.components.runningMode.RunningModeScreenKt;
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel;
import com.belsaren.android.footprint.utils.PermissionManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import t2.n;

public final class h_2 implements Function2 {
    public final /* synthetic */ Object anchorComposableScope;
    /**
     * Flags from the original call; kinds 2 and up OR in 1 before updateChangedFlags, e.g. a
     * captured 6 becomes 7 first.
     */
    public final /* synthetic */ int changed;
    public final /* synthetic */ Object content;
    public final /* synthetic */ int kind;

    /**
     * Parameter order differs from field order: changed, then kind, then the two captured objects.
     */
    public h_2(int changed, int kind, Object scope, Object content) {
        this.kind = kind;
        this.anchorComposableScope = scope;
        this.content = content;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObject, Object changedObject) {
        Object scope = this.anchorComposableScope;
        int changed = this.changed;
        int kind = this.kind;
        Object content = this.content;
        Composer composer = (Composer) composerObject;
        // The second invoke argument arrives boxed as a Number; only kinds 0 and 1 pass it on.
        int intValue = ((Number) changedObject).intValue();
        // Kind is fixed at construction, so each instance always takes the same branch.
        switch (kind) {
            case 0:
                Function2 function2 = (Function2) content;
                // Kinds 0 and 1 return the helper's own result rather than Unit.
                return androidx.xr.compose.platform.CompositionLocalsKt.a((androidx.xr.compose.platform.AndroidComposeSpatialElement) scope, function2, changed, composer, intValue);
            case 1:
                Function3 function3 = (Function3) content;
                // Here scope must be a ComponentActivity and content a three-argument function; a
                // mismatch fails at the cast, before SubspaceKt.d runs.
                return SubspaceKt.d((ComponentActivity) scope, function3, changed, composer, intValue);
            case 2:
                int defaultValue = LocalBackupActivity.defaultValue;
                ((LocalBackupActivity) scope).LocalBackupScreen((Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 3:
                TrainImportActivityKt.TimeSelector((String) scope, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 4:
                int defaultCode = CrashActivity.defaultCode;
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                CrashActivity crashActivity = (CrashActivity) scope;
                // Unlike the other kinds, the captured String goes last, after composer and flags,
                // following crashScreen's parameter order.
                crashActivity.crashScreen(composer, updateChangedFlags3, (String) content);
                return Unit.INSTANCE;
            case 5:
                // Roles of the captured objects vary by kind: here scope is a callback and content
                // a view model, whereas in kinds 2 and 3 the callback is content.
                DialogComponents.ScanLoginDialog((Function0) scope, (WeChatScanViewModel) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 6:
                AboutScreenKt.aboutSectionGroup((List) scope, (Function1) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 7:
                GuideScreenComponents.GuideScreen((PermissionManager) scope, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 8:
                NewFeatureComposables.newFeatureDialog((Function0) scope, (n) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 9:
                BleLabScreenKt.pairedDeviceCard((BlePairedDevice) scope, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 10:
                BleLabScreenKt.connectedClientCard((BluetoothDevice) scope, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 11:
                LogViewerScreenKt.LogMetaBar((LogReadResult) scope, (Function0) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 12:
                // Both captured objects are collaborators here, a LocationManager2 and a
                // LocationDataRecorder, rather than a value plus a callback.
                MapScreenKt.MapScreen((LocationManager2) scope, (LocationDataRecorder) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 13:
                RunningModeButtonKt.RunningModeButton((Function0) scope, (Modifier) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            case 14:
                StayDurationEvaluationBarKt.LabelText((String) scope, (l1.b) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
            // Kind 15 and any value below 0 or above 15 land here, casting scope to
            // RunningDataRealmModel and content to Modifier.
            default:
                RunningModeScreenKt.RunningHistoryCardFull((RunningDataRealmModel) scope, (Modifier) content, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
                return Unit.INSTANCE;
        }
    }
}
