package model

import java.time.LocalDateTime

/**
 * 日期时间选择器的初始值（BottomSheetDateTimePicker 的 dateTime 参数）。
 */
data class DateTimeSelection(val dateTime: LocalDateTime)
