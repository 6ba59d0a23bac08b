/*
 * Draws the body of the local backup card: a label, a red warning, the current path and a
 * full-width button that starts the folder picker. The caller owns displayPath and the launcher.
 * This code only reads backupUriString and never writes it.
 */
package com.belsaren.android.footprint

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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

/**
 * Declared on ColumnScope, so it can only be called inside a Column. No scope members are used,
 * since all content sits in its own padded Column.
 */
@Composable
fun ColumnScope.LocalBackupCardContent(
    displayPath: String,
    directoryLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    backupUriString: MutableState<String>
) {
    Column(
        modifier = Modifier.padding(all = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.local_backup_location_label),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 8.dp)
        )

        // The light red sets the warning apart from the white label and the gray path below it.
        Text(
            text = stringResource(R.string.local_backup_path_warning),
            color = Color(0xFFFF6B6B),
            fontSize = 12.sp,
            modifier = Modifier.padding(bottom = 16.dp),
            lineHeight = 16.sp
        )

        // 显示完整路径文本
        Text(
            text = stringResource(R.string.local_backup_current_path, displayPath),
            color = Color.Gray,
            fontSize = 14.sp,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // launch(null) gives the picker no starting location. Whatever it returns goes to the
        // callback the launcher was created with, not to this composable.
        Button(
            onClick = {
                directoryLauncher.launch(null)
            },
            modifier = Modifier
                .fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF2C3E50),
            ),
        ) {
            // Reading backupUriString.value here makes the label recompose when it changes. An
            // empty string shows the select text, and any other value shows the change text.
            Text(
                text = if (backupUriString.value.isNotEmpty())
                    stringResource(R.string.local_backup_change_folder)
                else
                    stringResource(R.string.local_backup_select_folder),
                color = Color.White
            )
        }
    }
}
