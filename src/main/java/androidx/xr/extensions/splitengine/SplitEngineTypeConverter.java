/*
 * Converts between the library's SplitEngineBridge and the framework ActivityAction. toLibrary
 * wraps an action in a new SplitEngineBridgeImpl, and toFramework unwraps the bridge field of such
 * a wrapper.
 */
package androidx.xr.extensions.splitengine;

import framework.ActivityAction;

import androidx.annotation.NonNull;

import java.util.Objects;

public class SplitEngineTypeConverter {
    private SplitEngineTypeConverter() {
    }

    @NonNull
    public static ActivityAction toFramework(@NonNull SplitEngineBridge splitEngineBridge) {
        // Null is rejected with NullPointerException, and the cast below requires the bridge to be
        // a SplitEngineBridgeImpl or it throws ClassCastException.
        Objects.requireNonNull(splitEngineBridge);
        return ((SplitEngineBridgeImpl) splitEngineBridge).bridge;
    }

    @NonNull
    public static SplitEngineBridge toLibrary(@NonNull ActivityAction activityAction) {
        Objects.requireNonNull(activityAction);
        // Each call makes a new wrapper, so two calls on the same action give two distinct
        // objects.
        return new SplitEngineBridgeImpl(activityAction);
    }
}
