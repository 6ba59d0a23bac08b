/*
 * Renders the confirm action of the logout dialog as a blue text button labelled with the platform
 * OK string. A tap closes the dialog and opens LoginActivity with the boolean extra is_rebind set
 * to true.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import android.content.Intent

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.belsaren.android.footprint.ui.components.LoginActivity

import kotlin.Unit
import kotlin.jvm.functions.Function2

internal class RebindLoginButton(
    private val context: Context,
    private val showLogoutDialog: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        // The dialog flag is cleared before the activity starts, so the dialog is already marked
        // closed when the user comes back to this screen.
        TextButton(onClick = {
            showLogoutDialog.value = false
            // Launch login page in rebind mode
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("is_rebind", true)
            context.startActivity(intent)
        }) {
            Text(
                text = stringResource(android.R.string.ok),
                color = Color(0xFF007AFF)
            )
        }
    }
}
