/*
 * Renders the cancel action of the logout dialog as a gray text button labelled with the platform
 * cancel string, and closes the dialog by writing false to the shared showLogoutDialog state.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import kotlin.Unit
import kotlin.jvm.functions.Function2

internal class DismissLogoutButton(
    private val showLogoutDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        // Only the dialog flag changes here, so the user stays logged in and nothing else happens.
        TextButton(onClick = { showLogoutDialog.value = false }) {
            Text(
                text = stringResource(android.R.string.cancel),
                color = Color.Gray
            )
        }
    }
}
