/*
 * Text button that hides the VIP prompt and then launches the subscription activity from the given
 * context, both within one click handler.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import android.content.Intent
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity

@Composable
fun VipUpgradeButton(
    context: Context,
    showVipPromptDialog: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            showVipPromptDialog.value = false
            context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
        }
    ) {
    }
}
