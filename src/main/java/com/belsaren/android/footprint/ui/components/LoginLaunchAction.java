/*
 * On each invoke, builds a new LoginActivityKt$LoginScreen$4$1$1$1$1 block from the stored flag,
 * login dialog and callback, and hands it to i4.C_2.z together with the stored i4.A_2 value.
 */
package com.belsaren.android.footprint.ui.components;

import com.belsaren.android.footprint.Manager.MiniAppLoginDialogV1;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoginLaunchAction implements Function0 {
    public final MiniAppLoginDialogV1 cc;
    public final Function0 fun;
    public final boolean isValid;
    public final i4.A_2 lambda;

    public LoginLaunchAction(i4.A_2 coroutineScope, boolean z, MiniAppLoginDialogV1 miniAppLoginDialogV1, Function0 function0) {
        this.lambda = coroutineScope;
        this.isValid = z;
        this.cc = miniAppLoginDialogV1;
        this.fun = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MiniAppLoginDialogV1 cc = this.cc;
        Function0 fun = this.fun;
        boolean isValid = this.isValid;
        // A fresh block is created on every invoke, so repeated calls do not share block state.
        // Its last constructor argument is null.
        LoginActivityKt$LoginScreen$4$1$1$1$1 block = new LoginActivityKt$LoginScreen$4$1$1$1$1(isValid, cc, fun, null);
        // Returns Unit straight after this call and does not wait for the block's result.
        i4.C_2.z(this.lambda, null, block, 3);
        return Unit.INSTANCE;
    }
}
