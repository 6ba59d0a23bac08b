/*
 * Wraps a year in a no-argument function object that passes it to onYearSelected when invoked.
 */
package com.belsaren.android.footprint.ui.components

/**
 * 年份项点击处理
 */
private fun onYearClickAction(onYearSelected: (Int) -> Unit, year: Int) : () -> Unit =
    object : () -> Unit {
        override fun invoke() {
            // 点击年份时，直接选择该年份
            onYearSelected(year)
        }
    }
