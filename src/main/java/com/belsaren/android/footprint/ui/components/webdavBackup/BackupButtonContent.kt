/*
 * Renders the label inside a backup button's row. While the shared isBackingUp flag is true, it
 * shows a small white spinner, a gap and a "backing up" text; otherwise it shows only the "backup
 * now" text. Because the flag is read during composition, the content recomposes whenever
 * backupNow sets or clears that flag.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R

@Composable
internal fun RowScope.BackupButtonContent(
    isBackingUp: MutableState<Boolean>
) {
    if (isBackingUp.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
        // The 8 dp gap exists only alongside the spinner, so the idle label has no leading space.
        Spacer(Modifier.width(8.dp))
    }
    Text(
        text = if (isBackingUp.value) {
            stringResource(R.string.status_backing_up)
        } else {
            stringResource(R.string.btn_backup_now)
        },
        color = Color.White
    )
}
