/*
 * Routes input events and pointer capture state changes from the runtime to static handlers on
 * PointerCaptureComponent, always passing the held component first.
 */
package androidx.xr.scenecore;

public final class j_2 implements androidx.xr.runtime.internal.InputEventListener,
        androidx.xr.runtime.internal.PointerCaptureComponent.StateListener {
    public final PointerCaptureComponent d;

    public j_2(PointerCaptureComponent pointerCaptureComponent) {
        this.d = pointerCaptureComponent;
    }

    @Override
    public void onInputEvent(androidx.xr.runtime.internal.InputEvent inputEvent) {
        PointerCaptureComponent.c(this.d, inputEvent);
    }

    @Override
    public void onStateChanged(int state) {
        PointerCaptureComponent.b(this.d, state);
    }
}
