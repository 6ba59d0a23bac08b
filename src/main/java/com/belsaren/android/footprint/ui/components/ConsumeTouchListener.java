/*
 * A touch listener that returns false for every event, so the event is not consumed and carries on
 * to the view's other handling.
 */
package com.belsaren.android.footprint.ui.components;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        DropdownAlert instance = DropdownAlert.INSTANCE;
        return false;
    }
}
