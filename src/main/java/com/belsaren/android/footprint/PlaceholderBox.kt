/*
 * Draws a faded hint in the same Box as the field's inner content while the end-station text is
 * empty, so the hint sits where the input appears.
 */
package com.belsaren.android.footprint

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun PlaceholderBox(endStation: MutableState<String>, innerTextField: @Composable () -> Unit) {
    val modifier = Modifier
    Box(modifier) {
        // Only an empty string shows the hint, and whitespace counts as input here, unlike the
        // isNotBlank check used before fetching.
        if (endStation.value.length == 0) {
            Text(
                text = stringResource(R.string.train_end_placeholder),
                color = Color.White.copy(alpha = 0.25f),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Drawn after the hint, so the editable field is layered on top of it.
        innerTextField()
    }
}
