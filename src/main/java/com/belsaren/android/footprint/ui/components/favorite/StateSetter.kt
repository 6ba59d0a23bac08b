/*
 * Writes a value into a Compose MutableState, where mode says whether the holder takes a Float or
 * a FavoritePlace.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.model.FavoritePlace

// mode 0 stores a Float, any other mode a FavoritePlace
class StateSetter(
    val stateHolder: MutableState<*>,
    val mode: Int
) : Function1<Any, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any) {
        // A wrong value type throws ClassCastException, but the holder cast is unchecked, so a
        // wrong holder type is not caught here.
        when (mode) {
            0 -> {
                val zoom = value as Float
                (stateHolder as MutableState<Float>).value = zoom
            }
            else -> {
                val place = value as FavoritePlace
                (stateHolder as MutableState<FavoritePlace>).value = place
            }
        }
    }
}
