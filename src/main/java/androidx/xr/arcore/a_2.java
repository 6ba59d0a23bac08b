/*
 * Wraps an XrResourcesManager in a no-argument callback; kind 0 makes invoke return
 * XrResourcesManager.b(manager) and any other kind returns XrResourcesManager.a(manager).
 */
package androidx.xr.arcore;

import kotlin.jvm.functions.Function0;

public final class a_2 implements Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ XrResourcesManager manager;

    public a_2(XrResourcesManager xrResourcesManager, int kind) {
        this.kind = kind;
        this.manager = xrResourcesManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return XrResourcesManager.b(this.manager);
            default:
                return XrResourcesManager.a(this.manager);
        }
    }
}
