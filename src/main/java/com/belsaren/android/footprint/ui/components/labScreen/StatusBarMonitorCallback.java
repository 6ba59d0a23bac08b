/*
 * Routes a one-argument value callback from the status bar monitor settings screen to one of seven
 * handlers by mode. Modes 0 to 2 expect a Boolean switch value and call three onCheckedChange
 * handlers. Mode 3 and above expect a Float slider value and call the slider handlers. Passing the
 * other type throws on the cast. The same context and three states reach every handler.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class StatusBarMonitorCallback implements Function1 {

    public final int mode;
    /**
     * Always forwarded, but in different places: third in the switch handlers and first in the
     * slider handlers.
     */
    public final MutableState valueState;
    public final Context context;
    public final MutableState monitorState;
    public final MutableState settingsState;

    public StatusBarMonitorCallback(MutableState valueState, Context context, MutableState monitorState, MutableState settingsState, int mode) {
        this.mode = mode;
        this.valueState = valueState;
        this.context = context;
        this.monitorState = monitorState;
        this.settingsState = settingsState;
    }

    public Object invoke(Object value) {
        boolean checked;
        float sliderValue;
        switch(this.mode) {
            case 0:
                // Modes 0 to 2 need a boxed Boolean; a null or a Float here throws before any
                // handler runs.
                checked = (Boolean)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$3.onCheckedChange(this.context, checked, this.valueState, this.monitorState, this.settingsState);
            case 1:
                checked = (Boolean)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$4.onCheckedChange(this.context, checked, this.valueState, this.monitorState, this.settingsState);
            case 2:
                checked = (Boolean)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$5.onCheckedChange(this.context, checked, this.valueState, this.monitorState, this.settingsState);
            case 3:
                // Slider handlers take valueState first and the float last, a different argument
                // order from the switch handlers.
                sliderValue = (Float)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$7.onFirstSliderChange(this.valueState, this.context, this.monitorState, this.settingsState, sliderValue);
            case 4:
                sliderValue = (Float)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$7.onSecondSliderChange(this.valueState, this.context, this.monitorState, this.settingsState, sliderValue);
            case 5:
                sliderValue = (Float)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$7.onThirdSliderChange(this.valueState, this.context, this.monitorState, this.settingsState, sliderValue);
            default:
                // Every mode above 5 uses the one handler from the separate slider group.
                sliderValue = (Float)value;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$8.onSliderChange(this.valueState, this.context, this.monitorState, this.settingsState, sliderValue);
        }
    }
}
