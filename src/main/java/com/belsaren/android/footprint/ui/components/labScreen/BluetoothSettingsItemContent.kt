/*
 * Produces a list item showing the Bluetooth-off card, whose action opens the system Bluetooth
 * settings screen.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun BluetoothSettingsItemContent(context: Context): @Composable LazyItemScope.() -> Unit = {
    BluetoothOffCard { openBluetoothSettings(context) }
}

private fun openBluetoothSettings(context: Context) {
    // The intent has no FLAG_ACTIVITY_NEW_TASK, so context must be an Activity.
    context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
}
