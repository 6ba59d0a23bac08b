/*
 * Runs checkStatus once when the composable first enters composition, and again on every ON_RESUME
 * of the current lifecycle owner. For example, it runs again when the user comes back from another
 * screen. The observer is removed through ObserverDisposable.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

@Composable
fun GoogleServicesExperimentEffect(checkStatus: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // The Unit key makes this run only once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        checkStatus()
    }

    // Keying on lifecycleOwner removes the old observer and registers a new one if the owner
    // changes.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                checkStatus()
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        ObserverDisposable(lifecycleOwner, lifecycleObserver)
    }
}
