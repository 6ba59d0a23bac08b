/*
 * Provides a composable button that hides the VIP prompt by setting the shared vipPromptState to
 * false.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TrackOverviewVipCloseLambda(
    private val vipPromptState: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Unlike the confirm button, this one only clears the flag and starts no activity.
        TextButton({ vipPromptState.value = false }) {
        }
    }
}
