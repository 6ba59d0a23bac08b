/*
 * Keeps one global dropdown alert in Compose state. show replaces whatever alert is current,
 * Container renders it, and dismiss detaches a separately held ComposeView host.
 */
package com.belsaren.android.footprint.ui.components

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView

object DropdownAlert {
    val currentAlert = mutableStateOf<DropdownAlertData?>(null)
    private var nextId = 0
    var composeView: ComposeView? = null

    fun show(
        backgroundColor: Color = Color(0xFFD92D34),
        textColor: Color = Color.White,
        message: String
    ) {
        // Turns off the previous alert's visible state before replacing it.
        currentAlert.value?.visible?.value = false
        currentAlert.value = null

        // The pre-increment gives each alert a new code, 1 then 2 and so on. Because Container
        // keys on that code, DropdownAlertView is recreated even when the same message is shown
        // twice.
        currentAlert.value = DropdownAlertData(
            code = ++nextId,
            title = "",
            message = message,
            backgroundColor = backgroundColor,
            textColor = textColor,
            duration = 3
        )
    }

    fun dismiss() {
        (composeView?.parent as? ViewGroup)?.removeView(composeView)
        // Only detaches the view. Any alert in currentAlert is kept.
        composeView = null
    }

    @Composable
    fun Container() {
        val data = currentAlert.value
        if (data != null) {
            key(data.code) {
                DropdownAlertView(data)
            }
        }
    }
}
