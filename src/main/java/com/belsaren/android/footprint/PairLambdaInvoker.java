/*
 * Runs one of three no-argument helpers that each need two values, stored untyped as first and
 * second and cast per branch. Indices 0 and 1 pass an AppLifecycleObserver and a VersionConfig to
 * two download-URL helpers. Any other index passes a result launcher and a Compose state to the
 * train import gallery helper.
 */
package com.belsaren.android.footprint;

import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.model.VersionConfig;

import kotlin.jvm.functions.Function0;

// 0 and 1: AppLifecycleObserver, any other index: TrainImportActivity.
public final class PairLambdaInvoker implements Function0 {
    public final int index;
    public final Object first;
    public final Object second;

    /**
     * Index is the first argument here, whereas ActivityLambdaInvoker and ContextLambdaInvoker
     * take it last.
     */
    public PairLambdaInvoker(int index, Object first, Object second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return invokeOpenDownloadUrlFromDialog();
            case 1:
                return invokeOpenDownloadUrl();
            default:
                return invokeTrainImportActivity();
        }
    }

    private Object invokeOpenDownloadUrlFromDialog() {
        return AppLifecycleObserver$checkMembershipStatus$1.openDownloadUrlFromDialog((AppLifecycleObserver) first, (VersionConfig) second);
    }

    private Object invokeOpenDownloadUrl() {
        return AppLifecycleObserver$checkMembershipStatus$1.openDownloadUrl((AppLifecycleObserver) first, (VersionConfig) second);
    }

    private Object invokeTrainImportActivity() {
        return TrainImportActivityKt$TrainImportScreen$1$1$1$3.launchGallery((ManagedActivityResultLauncher) first, (MutableState) second);
    }
}
