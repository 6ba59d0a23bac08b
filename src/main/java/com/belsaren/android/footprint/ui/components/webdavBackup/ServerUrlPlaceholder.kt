/*
 * Wraps a fixed placeholder string as a composable function object that draws it as gray text.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ServerUrlPlaceholder(private val placeholder: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(placeholder, color = Color.Gray)
    }
}
