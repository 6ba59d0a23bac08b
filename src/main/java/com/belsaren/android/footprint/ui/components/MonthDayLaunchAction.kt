/*
 * Takes a month-day pair and starts MonthDayPickerBlock in the given scope through
 * CoroutineLauncher.runInScope. The block receives the pair, the six states, the two-argument
 * function and the context. Each call starts its own launch, and nothing here waits for or cancels
 * earlier ones.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import common.LongPair
import concurrency.CoroutineLauncher
import concurrency.CoroutineScope

class MonthDayLaunchAction(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val function2: (Any?, Any?) -> Any?,
    private val context: Context,
    private val state6: MutableState<Any?>
) : (LongPair) -> Unit {
    override fun invoke(monthDay: LongPair) {
        CoroutineLauncher.runInScope(
            scope,
            null,
            MonthDayPickerBlock(
                monthDay,
                state,
                state2,
                state3,
                state4,
                state5,
                function2,
                context,
                state6,
                null
            ),
            3
        )
    }
}
