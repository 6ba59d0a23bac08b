/*
 * Packs two map-screen callbacks into one two-argument function object. It picks the behaviour by
 * kind and recasts first, second and both call arguments with unchecked casts, so a mismatched
 * pairing fails at call time with ClassCastException.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.CoroutineScope
import app.mapscreen.MapScreenState

// kind 为 0 时处理列表结果，其余情况处理轨迹点选中
class MapScreenActions(
    val kind: Int,
    val first: Any,
    val second: Any,
) : (Any?, Any?) -> Any? {
    override fun invoke(photoUriList: Any?, showTrackSelectPopup: Any?): Any? {
        when (kind) {
            0 -> {
                return handleMapScreenPhotoList(
                    mapScreenState = first as MapScreenState,
                    coroutineScope = second as A_2,
                    photoUriList = photoUriList as List<String>,
                    showTrackSelectPopup = showTrackSelectPopup as Boolean
                )
            }

            else -> {
                val model = photoUriList as StepDataRealmModel
                (second as MutableState<Int>).value = showTrackSelectPopup as Int
                // The state is written before this callback runs, so the callback already sees the
                // new value.
                return (first as (StepDataRealmModel) -> Unit)(model)
            }
        }
    }
}
