/*
 * Adapts the runtime anchor state listener: each state change passes the held AnchorEntity and the
 * new state to the AnchorEntity companion's b for kind 0 or to a for any other kind.
 */
package androidx.xr.scenecore;

public final class g implements androidx.xr.runtime.internal.AnchorEntity.OnStateChangedListener {
    // Selects which handler receives the state.
    public final int a;
    public final AnchorEntity b;

    public g(AnchorEntity anchorEntity, int kind) {
        this.a = kind;
        this.b = anchorEntity;
    }

    @Override
    public final void onStateChanged(int state) {
        switch (this.a) {
            case 0:
                ((AnchorEntity.Companion) null).b(this.b, state);
                return;
            default:
                ((AnchorEntity.Companion) null).a(this.b, state);
                return;
        }
    }
}
