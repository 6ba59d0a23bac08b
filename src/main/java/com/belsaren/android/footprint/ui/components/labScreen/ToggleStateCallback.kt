/*
 * Packs several switch callbacks into one Function1 chosen by kind. Kinds 0, 1 and 2 pass the
 * Boolean argument, the context and the two states to the overlay, location and status bar monitor
 * handlers. Any other kind adds a LifecycleResumeObserver to the owner and returns an
 * ObserverDisposable built from both.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

class ToggleStateCallback private constructor(private val kind: Int, private val context: Any, private val state: MutableState<Boolean>, private val controller: Any) : Function1<Any?, Any?> {
    constructor(context: Context, state: MutableState<Boolean>, controller: MutableState<Boolean>, kind: Int) : this(kind, context, state, controller)
    constructor(context: LifecycleOwner, checkPermission: () -> Boolean, state: MutableState<Boolean>) : this(3, context, state, checkPermission)

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> FloatingSettingsEnableRow.onOverlayToggle(context as Context, controller as MutableState<Boolean>, state, p1 as Boolean)
            1 -> onLocationToggled(context as Context, controller as MutableState<Boolean>, state, p1 as Boolean)
            // The argument order differs here: state comes before controller, unlike kinds 0 and
            // 1.
            2 -> onStatusBarMonitorSwitchChanged(context as Context, state, controller as MutableState<Boolean>, p1 as Boolean)
            else -> { val lifecycleOwner = context as LifecycleOwner
                val observer = LifecycleResumeObserver(controller as () -> Boolean, state)
                lifecycleOwner.lifecycle.addObserver(observer); ObserverDisposable(lifecycleOwner, observer)
            }
        }
    }
}
