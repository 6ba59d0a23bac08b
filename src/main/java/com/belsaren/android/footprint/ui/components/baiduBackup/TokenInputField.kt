/*
 * Builds the body of a token entry dialog as a top-aligned column: a description line, a
 * single-line text field, then a smaller hint. The field reads from and writes to the MutableState
 * passed in, so whoever holds that state sees the current text after each edit.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.spacerHeight

/** 访问令牌输入对话框内容：说明文字、单行输入框与提示文字。 */
internal class TokenInputField(
    internal val tokenInput: MutableState<String>,
) {
    @Composable
    internal operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.baidu_token_dialog_desc),
                color = Color.LightGray,
                fontSize = 14.sp,
            )
            // A fixed 12 dp gap separates the description from the input.
            Spacer(Modifier.height(12.dp))
            // The field is controlled: it shows tokenInput.value and each edit replaces that
            // value, so the text changes only through this state, and singleLine keeps the token
            // on one line.
            OutlinedTextField(
                value = tokenInput.value,
                onValueChange = { tokenInput.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(stringResource(R.string.baidu_token_input_placeholder), color = Color.Gray) },
                singleLine = true,
                colors =
                    OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = Color(0xFF4D9CFF),
                        unfocusedBorderColor = Color.Gray,
                    ),
            )
            // The gap before the hint comes from the spacerHeight helper with 8f, so its unit is
            // set by that helper, unlike the fixed 12 dp Spacer above the field.
            spacerHeight(8f, Modifier)
            Text(
                text = stringResource(R.string.baidu_token_hint),
                color = Color.Gray,
                fontSize = 12.sp,
            )
        }
    }
}
