/*
 * Carries one dropdown alert's text, colors and display time, with observable visibility that
 * starts as true.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color

data class DropdownAlertData(
    val code: Int,
    val title: String,
    val message: String,
    val backgroundColor: Color,
    val textColor: Color,
    val duration: Int
) {
    /**
     * This is a body property, so copy() gets a fresh true state.
     */
    val visible: MutableState<Boolean> = mutableStateOf(value = true)
}
