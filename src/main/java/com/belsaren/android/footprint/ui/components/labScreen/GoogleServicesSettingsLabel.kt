/*
 * Renders a white settings caption within a Row, as invoke extends RowScope.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object GoogleServicesSettingsLabel {
    @Composable
    operator fun RowScope.invoke() {
        // Literal text bypasses string resources, so it is not translated; vertical padding adds 8
        // dp above and below.
        Text("打开 Google Play Services 设置", modifier = Modifier.padding(vertical = 8.dp), color = Color.White)
    }
}
