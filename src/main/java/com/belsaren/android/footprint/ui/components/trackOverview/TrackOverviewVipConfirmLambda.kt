/*
 * Provides the composable confirm button for the VIP prompt. It shares vipPromptState with the
 * close button and, besides hiding the prompt, opens VipSubscriptionActivity.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import android.content.Intent
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity

internal class TrackOverviewVipConfirmLambda(
    private val context: Context,
    private val vipPromptState: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The flag is cleared before startActivity, so the prompt is already dismissed when the
        // user comes back. The intent has no new-task flag, so context is expected to be an
        // Activity.
        TextButton(onClick = {
            vipPromptState.value = false
            context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
        }) {
        }
    }
}
