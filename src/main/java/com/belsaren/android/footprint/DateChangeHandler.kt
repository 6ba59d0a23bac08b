package com.belsaren.android.footprint

import androidx.compose.runtime.MutableState
import w4.B_2
import w4.C_2
import w4.z_2

/**
 * 日期时间选中后，把对应的秒级时间戳写入状态并关闭选择器。
 */
class DateChangeHandler(
    val zone: B_2,
    val selectedTime: MutableState<Long>,
    val showPicker: MutableState<Boolean>,
    val kind: Int
) : (z_2) -> Unit {
    override fun invoke(dt: z_2) {
        // Both branches store the same epoch-second value and close the picker, so kind does not
        // change the outcome.
        when (kind) {
            0 -> {
                selectedTime.value = C_2.b(dt, zone).d.epochSecond
                showPicker.value = false
            }
            else -> {
                selectedTime.value = C_2.b(dt, zone).d.epochSecond
                showPicker.value = false
            }
        }
    }
}
