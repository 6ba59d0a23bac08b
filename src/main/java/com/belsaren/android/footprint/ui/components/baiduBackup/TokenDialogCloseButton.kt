/*
 * Supplies the cancel button of the token dialog. A click sets the shared showTokenDialog state to
 * false through the companion helper, and the button's label comes from ComposableSingletons.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Token 对话框关闭按钮点击处理
 */
internal class TokenDialogCloseButton(
    private val showTokenDialog: MutableState<Boolean>
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = {
                hideTokenDialog(showTokenDialog)
            },
            content = ComposableSingletons.cancelText
        )
    }

    /**
     * The helper takes the state as a parameter, so other code can close the dialog without
     * holding a button instance.
     */
    companion object {
        fun hideTokenDialog(state: MutableState<Boolean>) {
            state.value = false
        }
    }
}
