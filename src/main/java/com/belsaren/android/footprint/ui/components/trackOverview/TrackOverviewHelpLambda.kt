/*
 * Provides a composable dialog button that dismisses the help dialog by resetting the shared help
 * flag.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TrackOverviewHelpLambda(
    private val helpDialogState: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Clicking sets helpDialogState to false, reversing the true set by the info icon in the
        // title bar.
        TextButton({ helpDialogState.value = false }) {
        }
    }
}
