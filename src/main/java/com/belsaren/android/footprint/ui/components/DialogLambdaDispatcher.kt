/*
 * Bundles three unrelated one-argument callbacks, choosing one by arg1 and casting arg2 to
 * whatever type that branch needs. Code 0 passes a tapped model to a callback. Code 1 turns an
 * animated value into a vertical IntOffset. Any other code returns a ScanLoginDisposable for a
 * WeChatScanViewModel.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.unit.IntOffset
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel
import kotlin.math.roundToInt

class DialogLambdaDispatcher(
    private val arg2: Any,
    private val arg1: Int
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (this.arg1) {
            0 -> {
                onSelect(
                    value as StepDataRealmModel,
                    this.arg2 as (StepDataRealmModel) -> Unit
                )
                return Unit
            }

            1 -> {
                // The Animatable's value is rounded to the nearest pixel with x fixed at 0, so
                // 12.6 gives IntOffset(0, 13).
                return IntOffset(
                    0,
                    ((this.arg2 as Animatable<*, *>).value as Number).toFloat().roundToInt()
                )
            }

            else -> {
                // Every arg1 other than 0 or 1 lands here, so arg2 must then be a
                // WeChatScanViewModel.
                return ScanLoginDisposable(this.arg2 as WeChatScanViewModel)
            }
        }
    }

    private fun onSelect(dataTime: StepDataRealmModel, onSelect: (StepDataRealmModel) -> Unit) {
        onSelect.invoke(dataTime)
    }
}
