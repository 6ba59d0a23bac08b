package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Shrinks the font by one step per overflowing layout until the text fits or the minimum size is reached.
class TextOverflowFitCallback(
    private val shrinkStep: TextUnit,
    private val minSize: TextUnit,
    private val fontSize: MutableState<TextUnit>,
    private val fitted: MutableState<Boolean>,
): Function1<TextLayoutResult, Unit> {
    /**
     * Runs per layout; each overflowing layout lowers fontSize one step, e.g. 16.sp with step 2.sp
     * and min 12.sp goes 14, 12, then stops.
     */
    override fun invoke(textLayoutResult: TextLayoutResult) {
        if (textLayoutResult.hasVisualOverflow) {
            val current = fontSize.value
            val newSize = (current.value - shrinkStep.value).sp
            if (newSize >= minSize) {
                fontSize.value = newSize
            } else {
                // Stops at minSize even if the text still overflows.
                fitted.value = true
            }
        } else {
            fitted.value = true
        }
    }
}
