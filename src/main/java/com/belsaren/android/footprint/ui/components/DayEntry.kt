package com.belsaren.android.footprint.ui.components

/**
 * 数据面板日期列中的一天（月 1..12，日）。
 */
data class DayEntry(val month: Int, val day: Int)
