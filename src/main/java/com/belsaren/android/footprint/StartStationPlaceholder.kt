/*
 * Draws a faint bold hint above a text field only while the shared start-station text is empty,
 * then places the field itself in the same top-start box so typed text appears where the hint was.
 */
package com.belsaren.android.footprint

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class StartStationPlaceholder(
    private val startStation: MutableState<String>
) {
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            // The state is read here during composition, so the hint is removed as soon as the
            // first character is typed.
            if (startStation.value.isEmpty()) {
                Text(
                    text = stringResource(R.string.train_start_placeholder),
                    color = Color.White.copy(alpha = 0.25f),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            innerTextField()
        }
    }
}
