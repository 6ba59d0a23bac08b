/*
 * Draws the content of a notification permission card: a title, a status description and a
 * coloured status label, all driven by one shared boolean state. The caller owns and updates that
 * state, and this content only reads it. Because it reads .value during composition, any change to
 * the state redraws the card.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

/**
 * Implements a composable function type taking ColumnScope, so an instance can be passed wherever
 * a card expects column content; the scope argument itself goes unused.
 */
class NotificationSettingsCardContent(
    private val areNotificationsEnabled: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.Companion.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Weight 1 gives the text column all the width left after the status label is
            // measured, keeping the label at the row's end.
            Column(
                modifier = Modifier.Companion.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Companion.Start
            ) {
                Text(
                    text = stringResource(R.string.notification_permission_title),
                    color = Color(0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Companion.Bold
                )

                Spacer(modifier = Modifier.Companion.height(4.dp))

                // Reads the state: true shows the granted text, false the explanation of the
                // denied permission.
                Text(
                    text =
                        if (areNotificationsEnabled.value) stringResource(R.string.notification_permission_granted)
                        else stringResource(R.string.notification_permission_denied_desc),
                    color = Color(0xFFFFFFFF).copy(alpha = 0.8f),
                    fontSize = 12.sp,
                )
            }

            // A green enabled label when true, a red enable prompt when false; no click handling
            // is attached to it here.
            Text(
                text =
                    if (areNotificationsEnabled.value) stringResource(R.string.status_enabled)
                    else stringResource(R.string.action_enable),
                color =
                    if (areNotificationsEnabled.value) Color(0xFF4CAF50)
                    else Color(0xFFF44336),
                fontSize = 14.sp,
                fontWeight = FontWeight.Companion.Bold,
            )
        }
    }
}
