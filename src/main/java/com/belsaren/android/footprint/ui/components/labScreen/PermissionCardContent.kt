/*
 * Builds the column content of a permission card: a title, a dimmed description and a button that
 * requests the Bluetooth runtime permissions through the caller's launcher. This code only starts
 * the request. The grant map is delivered to whatever callback the caller registered with that
 * launcher. On devices below Android 12 the button launches nothing.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BluetoothConnected
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

// Card content asking for the Bluetooth runtime permissions
@Composable
internal fun PermissionCardContent(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.ble_perm_title),
            color = Color.White,
            fontWeight = FontWeight.Medium,
        )
        // The description is drawn at 70% alpha and a smaller size. Its 8dp vertical padding
        // separates it from the title and the button.
        Text(
            text = stringResource(R.string.ble_perm_desc),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
            color = Color.White.copy(alpha = 0.7f),
            fontSize = 13.sp,
        )
        // Every click goes through launchBluetoothPermissions, so the API-level check is applied
        // each time.
        Button(
            onClick = { launchBluetoothPermissions(permissionLauncher) },
            shape = RoundedCornerShape(8.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF4A90D9),
                ),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // The adjacent text labels the button, so the icon needs no content description.
            // Color.Unspecified means no tint is applied to the vector.
            Icon(
                imageVector = Icons.Outlined.BluetoothConnected,
                contentDescription = null,
                tint = Color.Unspecified,
                modifier = Modifier.size(18.dp),
            )
            // The start padding sets the label 8dp apart from the icon.
            Text(
                text = stringResource(R.string.ble_perm_allow),
                modifier = Modifier.padding(start = 8.dp),
                color = Color.White,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Asks for the scan, connect and advertise permissions in a single launch.
 */
private fun launchBluetoothPermissions(launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>) {
    // These three permissions exist only from API 31 (S), so older versions get no request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // One launch covers all three permissions. The launcher's result maps each permission name
        // to whether it was granted.
        launcher.launch(
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
            ),
        )
    }
}
