/*
 * Renders the label of the connection-test button as a composable function object that takes a
 * RowScope. While the shared testing flag is true it shows a small white spinner, an 8dp gap and a
 * "testing" text; otherwise it shows only the "test connection" text. The flag is a MutableState
 * read during composition, so any writer, such as runConnectionTest, makes the label recompose.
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

/**
 * Because it implements the function type, an instance can be passed directly as a row content
 * slot.
 */
class ConnectionButtonLabel(private val isTestingConnection: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (isTestingConnection.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            // The gap is added only together with the spinner, so the idle label has no leading
            // space.
            Spacer(modifier = Modifier.width(8.dp))
        }

        // The same flag picks the text, so the spinner and the wording always switch together.
        Text(
            text = if (isTestingConnection.value)
                stringResource(R.string.status_testing)
            else
                stringResource(R.string.btn_test_connection),
            color = Color.White
        )
    }
}
