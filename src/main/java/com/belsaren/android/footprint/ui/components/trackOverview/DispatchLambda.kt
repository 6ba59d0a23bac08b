/*
 * Packs one of four callbacks into a single Function1. The kind decides which extension function
 * receives the three stored arguments. Each branch casts the stored arguments and the invocation
 * argument to the types that branch needs.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.Manager.UserManager

// 按 kind 分派到对应的回调
class DispatchLambda(
    val firstArg: Any?,
    val kind: Int,
    val secondArg: Any?,
    val thirdArg: Any?,
) : Function1<Any, Any> {

    /**
     * Builds the tap-gesture case with kind 1. It swaps the list into firstArg and the scope into
     * secondArg, matching what branch 1 reads.
     */
    constructor(
        firstArg: PointerInputScope,
        secondArg: List<*>,
        thirdArg: Function1<Offset, kotlin.Unit>,
    ) : this(secondArg, 1, firstArg, thirdArg)

    /**
     * If the stored values or the argument do not match the types for this kind, the casts throw
     * ClassCastException.
     */
    override operator fun invoke(dispatchArg0: Any): Any {
        // Any kind other than 0, 1 or 2 falls to the dispose branch.
        return when (kind) {
            0 -> (firstArg as List<*>).drawTiles(secondArg as TextMeasurer, thirdArg as Density, dispatchArg0 as DrawScope)
            1 -> (secondArg as PointerInputScope).onTapGesture(firstArg as List<*>, thirdArg as Function1<Offset, kotlin.Unit>, dispatchArg0 as Offset)
            2 -> (firstArg as LifecycleOwner).observeVipOnResume(secondArg as UserManager, thirdArg as MutableState<kotlin.Boolean>, dispatchArg0 as DisposableEffectScope)
            else -> (firstArg as MutableState<*>).trackOverviewMapContentOnDispose(secondArg as MutableState<*>, thirdArg as MutableState<*>, dispatchArg0 as DisposableEffectScope)
        }
    }
}
