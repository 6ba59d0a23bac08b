/*
 * A no-argument action over a LoginActivity: selector 0 calls the dismiss helper, and any other
 * value calls the finish helper, returning that helper's result.
 */
package com.belsaren.android.footprint.ui.components;

import kotlin.jvm.functions.Function0;

public final class LoginActivityAction implements Function0 {
    public final int curveShape;
    public final LoginActivity activePobl;

    public LoginActivityAction(LoginActivity loginActivity, int i) {
        this.curveShape = i;
        this.activePobl = loginActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only 0 selects dismissActivity; 1, and every other value, selects finishActivity.
        switch (this.curveShape) {
            case 0:
                return LoginActivity$onCreate$1$1.dismissActivity(this.activePobl);
            default:
                return LoginActivity$onCreate$1$1.finishActivity(this.activePobl);
        }
    }
}
