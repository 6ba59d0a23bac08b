/*
 * Confirm action for account deletion: it sets the dialog state to false, then passes a new
 * AboutScreenKt$handleDeleteAccount$1 holding the context and the onDeleted callback to C_2.z, and
 * returns Unit.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import i4.C_2;
import i4.N;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import p4.q;

public final class DeleteAccountAction implements Function0 {
    public final Context context;
    public final Function0 onDeleted;
    public final MutableState dialogState;

    public DeleteAccountAction(Context context, Function0 onDeleted, MutableState dialogState) {
        this.context = context;
        this.onDeleted = onDeleted;
        this.dialogState = dialogState;
    }

    @Override
    public final Object invoke() {
        // The state is cleared before C_2.z is reached, so the dialog value is already false even
        // if that call throws.
        this.dialogState.setValue(false);
        // Reading the dispatcher holder makes sure it is initialised before the launch.
        final r4.e_2 io = N.a;
        C_2.z(C_2.b(q.a), null, new AboutScreenKt$handleDeleteAccount$1(this.context, this.onDeleted, null), 3);
        return Unit.INSTANCE;
    }
}
