/*
 * Fills the version-update dialog by delegating entirely to VersionUpdateDialogManager.Container.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.Composable

@Composable
fun VersionUpdateDialogContent() {
    VersionUpdateDialogManager.Container()
}
