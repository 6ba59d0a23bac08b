package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.belsaren.android.footprint.model.StepDataRealmModel

/**
 * Returns a click handler that acts only when the tapped point is not already selected: it gives a
 * light haptic tick, then reports the point and its index. Tapping the selected point again does
 * nothing.
 */
fun PointSelectAction(index: Int, selectedIndex: Int, haptic: HapticFeedback, onPointSelected: (StepDataRealmModel, Int) -> Unit, point: StepDataRealmModel): () -> Unit =
    {
        if (index != selectedIndex) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            onPointSelected(point, index)
        }
    }
