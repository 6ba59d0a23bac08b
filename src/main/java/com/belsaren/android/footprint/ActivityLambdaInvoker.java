/*
 * Dispatches a no-argument Kotlin callback to one of sixteen static helpers, so one class can
 * stand in for many screens' callbacks. The constructor fixes an index and a receiver. invoke
 * switches on the index, casts the receiver to the type that branch expects and returns whatever
 * the helper returns. Because receiver is typed Object, pairing an index with a receiver of the
 * wrong type fails only when invoke runs, as a ClassCastException.
 */
package com.belsaren.android.footprint;

import androidx.activity.compose.ManagedActivityResultLauncher;

import com.belsaren.android.footprint.model.VersionConfig;

import kotlin.jvm.functions.Function0;

// 0: AboutActivity, 1: AppLifecycleObserver, 2: CustomWebDavBackupActivity, 3: GoogleServicesExperimentActivity,
// 4: GuideActivity, 5: ImportPreviewMapActivity, 6: LocalBackupActivity screen (directory picker launcher),
// 7: LocalBackupActivity, 8: LogViewerActivity, 9: NightLowPowerModeActivity,
// 10: PermissionCheckActivity, 11: TrackOverviewActivity, 12: TrainImportActivity, 13: WebActivity, 14: WebDavBackupActivity,
// any other index: WifiAutoGpsActivity
public final class ActivityLambdaInvoker implements Function0 {
    /**
     * Picks the branch in invoke. It is set once and never changes, so one instance always runs
     * the same helper.
     */
    public final int index;
    /**
     * The object the chosen helper acts on; its real type depends on index. For example, index 1
     * needs a VersionConfig, index 6 a ManagedActivityResultLauncher, and the others the matching
     * activity.
     */
    public final Object receiver;

    /**
     * Arguments come receiver first and index second.
     */
    public ActivityLambdaInvoker(Object receiver, int index) {
        this.index = index;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 14 map one-to-one onto the private helpers below. There is no range check,
        // so negative or too-large indices fall to default.
        switch (index) {
            case 0:
                return invokeAboutActivity();
            case 1:
                return invokeAppLifecycleObserver();
            case 2:
                return invokeCustomWebDavBackupActivity();
            case 3:
                return invokeGoogleServicesExperimentActivity();
            case 4:
                return invokeGuideActivity();
            case 5:
                return invokeImportPreviewMapActivity();
            case 6:
                return invokeLocalBackupDirectoryPicker();
            case 7:
                return invokeLocalBackupActivity();
            case 8:
                return invokeLogViewerActivity();
            case 9:
                return invokeNightLowPowerModeActivity();
            case 10:
                return invokePermissionCheckActivity();
            case 11:
                return invokeTrackOverviewActivity();
            case 12:
                return invokeTrainImportActivity();
            case 13:
                return invokeWebActivity();
            case 14:
                return invokeWebDavBackupActivity();
            // Any index outside 0 to 14, for example 15 or -1, lands here and casts receiver to
            // WifiAutoGpsActivity.
            default:
                return invokeWifiAutoGpsActivity();
        }
    }

    private Object invokeAboutActivity() {
        return AboutActivity$onCreate$1.finishActivity((AboutActivity) receiver);
    }

    private Object invokeAppLifecycleObserver() {
        // Unlike most branches, the receiver here is a VersionConfig rather than an activity.
        return AppLifecycleObserver$checkMembershipStatus$1.saveLatestVersionAndDismiss((VersionConfig) receiver);
    }

    private Object invokeCustomWebDavBackupActivity() {
        return CustomWebDavBackupActivity$onCreate$1.closeActivity((CustomWebDavBackupActivity) receiver);
    }

    private Object invokeGoogleServicesExperimentActivity() {
        return GoogleServicesExperimentActivity$onCreate$1$1.finishActivity((GoogleServicesExperimentActivity) receiver);
    }

    private Object invokeGuideActivity() {
        return GuideActivity$onCreate$1.finishGuide((GuideActivity) receiver);
    }

    private Object invokeImportPreviewMapActivity() {
        return ImportPreviewMapActivity$onCreate$1$1$1.finishActivity((ImportPreviewMapActivity) receiver);
    }

    private Object invokeLocalBackupDirectoryPicker() {
        // Index 6 is the one branch whose receiver is a result launcher rather than an activity.
        return LocalBackupActivity$LocalBackupScreen$1$1$1.launchDirectoryPicker((ManagedActivityResultLauncher) receiver);
    }

    private Object invokeLocalBackupActivity() {
        return LocalBackupActivity$onCreate$1.finishActivity((LocalBackupActivity) receiver);
    }

    private Object invokeLogViewerActivity() {
        return LogViewerActivity$onCreate$1.finishActivity((LogViewerActivity) receiver);
    }

    private Object invokeNightLowPowerModeActivity() {
        return NightLowPowerModeActivity$onCreate$1$1.finishActivity((NightLowPowerModeActivity) receiver);
    }

    private Object invokePermissionCheckActivity() {
        return PermissionCheckActivity$onCreate$1.finishActivity((PermissionCheckActivity) receiver);
    }

    private Object invokeTrackOverviewActivity() {
        return TrackOverviewActivity$onCreate$1$1.finishActivity((TrackOverviewActivity) receiver);
    }

    private Object invokeTrainImportActivity() {
        return TrainImportActivity$onCreate$1$1$1.finishActivity((TrainImportActivity) receiver);
    }

    private Object invokeWebActivity() {
        return WebActivity$onCreate$1$1$1$2.onBackClick((WebActivity) receiver);
    }

    private Object invokeWebDavBackupActivity() {
        return WebDavBackupActivity$onCreate$1.onClose((WebDavBackupActivity) receiver);
    }

    private Object invokeWifiAutoGpsActivity() {
        return WifiAutoGpsActivity$onCreate$1$1.finishActivity((WifiAutoGpsActivity) receiver);
    }
}
