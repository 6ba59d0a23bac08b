package com.belsaren.android.footprint.ui.components.mapScreen.recorder

/**
 * No-op reset action for the rename dialog; returns null immediately.
 */
@Suppress("RedundantSuspendModifier")
private suspend fun noopRenameAction(): String? = null
