/*
 * Converts the picked local date-time to epoch seconds in the given zone, stores it in the shared
 * time state and hides the picker by setting its flag to false.
 */
package com.belsaren.android.footprint

import androidx.compose.runtime.MutableState
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/**
 * 日期时间选中后，把对应的秒级时间戳写入状态并关闭选择器。
 */
class DateChangeHandler(
    val zone: TimeZone,
    val selectedTime: MutableState<Long>,
    val showPicker: MutableState<Boolean>,
    val kind: Int
) : (LocalDateTime) -> Unit {
    override fun invoke(dt: LocalDateTime) {
        when (kind) {
            0 -> {
                // The time is interpreted in zone, so the same wall-clock value gives different
                // epoch seconds in different zones.
                selectedTime.value = dt.toInstant(zone).epochSeconds
                showPicker.value = false
            }
            else -> {
                selectedTime.value = dt.toInstant(zone).epochSeconds
                showPicker.value = false
            }
        }
    }
}
