/*
 * Supplies the confirm button of the token dialog, which reads and writes the tokenInput and
 * showTokenDialog states it shares with its caller.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * 登录按钮
 */
internal class TokenLoginButtonContent(
    private val onTokenLoginSubmit: (String) -> Unit,
    private val tokenInput: MutableState<String>,
    private val showTokenDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        // A blank or whitespace-only input makes a click do nothing, so the dialog stays open and
        // the text stays as it is. Otherwise the input is trimmed before it is submitted: for
        // example, "  abc " is sent as "abc".
        Button(
            onClick = {
                if (!tokenInput.value.isBlank()) {
                    onTokenLoginSubmit(tokenInput.value.trim())
                    // Closing the dialog and clearing the input happen only after
                    // onTokenLoginSubmit returns, so the dialog starts empty the next time it
                    // opens.
                    showTokenDialog.value = false
                    tokenInput.value = ""
                }
            },
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF4D9CFF)
            ),
            content = ComposableSingletons.confirmText
        )
    }
}
