/*
 * Shows the current connection error as a lazy-list card with a close button. The message is read
 * from the shared mutable state, and dismissing it writes null back into that same state.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class BleLabScreenConnectionErrorItem(
    private val connectionError: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(size = 12.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color(color = 0xFF3A2A2A),
            ),
        ) {
            Row(
                modifier = Modifier.padding(all = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = connectionError.value!!,
                    modifier = Modifier.weight(weight = 1f),
                    color = Color(color = 0xFFE06060),
                    fontSize = 13.sp,
                )

                TextButton(
                    onClick = remember {
                        { clearConnectionError(connectionError) }
                    },
                ) {
                    Text(text = "\u00D7")
                }
            }
        }
    }

    /**
     * This is the only write this class makes to the shared error state.
     */
    private fun clearConnectionError(connectionError: MutableState<String?>) {
        connectionError.value = null
    }
}
