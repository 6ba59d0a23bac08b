/*
 * Feeds values delivered through a java.util.function.Consumer to static helpers along with the
 * stored MutableState: kind 0 forwards a SpatialCapabilities to SessionSpatialCapabilities.a, and
 * any other kind forwards Dimensions to SessionSpatialConfiguration.a.
 */
package androidx.xr.compose.platform;

import androidx.compose.runtime.MutableState;
import androidx.xr.scenecore.Dimensions;

import java.util.function.Consumer;

public final class i implements Consumer {
    public final /* synthetic */ int kind;
    public final /* synthetic */ MutableState state;

    public i(MutableState mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                androidx.xr.compose.platform.SessionSpatialCapabilities.a(this.state, (androidx.xr.scenecore.SpatialCapabilities) obj);
                return;
            default:
                androidx.xr.compose.platform.SessionSpatialConfiguration.a(this.state, (Dimensions) obj);
                return;
        }
    }
}
