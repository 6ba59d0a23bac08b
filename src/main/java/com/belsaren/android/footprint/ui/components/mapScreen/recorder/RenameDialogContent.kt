/*
 * Draws the body of the rename dialog: a title, a one-line text field and a row of reset, cancel
 * and confirm buttons, all coloured from the given theme config. The edited text and the resetting
 * flag are MutableState objects passed in by the caller, so the dialog reads and writes the
 * caller's state and recomposes when either changes. Reset runs the suspend onReset in the given
 * scope and may overwrite the text. Cancel calls onDismiss, and confirm passes the current text to
 * onConfirm.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.AppTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composable content for the rename stay point dialog.
 */
internal class RenameDialogContent(
    val themeConfig: AppTheme.ThemeConfig,
    val text: MutableState<String>,
    val isResetting: MutableState<Boolean>,
    val scope: CoroutineScope,
    val onReset: suspend () -> String?,
    val onDismiss: () -> Unit,
    val onConfirm: (String) -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The 16dp rounded clip is applied before the background, so the fill follows the rounded
        // shape. Padding comes last, so it insets the content and not the background.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(themeConfig.background)
                .padding(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.stay_rename_title),
                color = themeConfig.textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.height(16.dp))

            // 编辑框（单行，颜色跟随主题）
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isResetting.value,
                textStyle = LocalTextStyle.current.copy(color = themeConfig.textColor),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = themeConfig.textColor,
                    unfocusedTextColor = themeConfig.textColor,
                    cursorColor = AppTheme.ThemeColors.highlight,
                    focusedBorderColor = AppTheme.ThemeColors.highlight,
                    unfocusedBorderColor = themeConfig.textColor.copy(alpha = 0.2f),
                    focusedLabelColor = AppTheme.ThemeColors.highlight,
                    unfocusedLabelColor = themeConfig.textColor.copy(alpha = 0.6f)
                )
            )
            Spacer(modifier = Modifier.height(16.dp))

            // 按钮行：左边重置，右边取消/确定，对齐起点
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The early return on isResetting is a second guard besides enabled. A tap that
                // lands before the disabled state has recomposed cannot start a second reset on
                // top of the first.
                TextButton(
                    onClick = {
                        if (isResetting.value) return@TextButton
                        scope.launch {
                            // Setting the flag first disables the text field and all three buttons
                            // while the suspend call runs. This keeps the user from editing text
                            // that the reset result is about to replace.
                            isResetting.value = true
                            val result = onReset()
                            // A null result leaves the current text as it is. Any non-null string,
                            // even an empty one, replaces it, and a blank result then leaves
                            // confirm disabled.
                            if (result != null) {
                                text.value = result
                            }
                            isResetting.value = false
                        }
                    },
                    enabled = !isResetting.value
                ) {
                    // While a reset runs, the label switches to the resetting string and fades
                    // from 0.6 to 0.3 alpha.
                    Text(
                        text = stringResource(if (isResetting.value) R.string.recorder_resetting else R.string.recorder_reset),
                        color = themeConfig.textColor.copy(alpha = if (isResetting.value) 0.3f else 0.6f)
                    )
                }

                // The weighted spacer takes all the leftover width. This pushes cancel and confirm
                // to the right end while reset stays at the start.
                Spacer(modifier = Modifier.weight(1f))

                TextButton(
                    onClick = onDismiss,
                    enabled = !isResetting.value
                ) {
                    Text(
                        text = stringResource(R.string.recorder_cancel),
                        color = themeConfig.textColor.copy(alpha = 0.6f)
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Confirm passes text.value untrimmed. It is enabled only when no reset is running
                // and the text has a non-whitespace character, so "abc" is accepted while "" or "
                // " is not.
                TextButton(
                    onClick = { onConfirm(text.value) },
                    enabled = !isResetting.value && !text.value.isBlank()
                ) {
                    // The colour repeats the enabled condition, so the label shows the highlight
                    // exactly when the button can be pressed and 0.3 alpha otherwise.
                    Text(
                        text = stringResource(R.string.recorder_confirm),
                        color = if (!isResetting.value && !text.value.isBlank())
                            AppTheme.ThemeColors.highlight
                        else
                            themeConfig.textColor.copy(alpha = 0.3f)
                    )
                }
            }
        }
    }
}
