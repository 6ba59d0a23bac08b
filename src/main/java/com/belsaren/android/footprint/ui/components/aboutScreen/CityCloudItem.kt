/*
 * Returns a lambda that adds the about screen's header, version and action rows to a
 * LazyListScope, plus a VIP row when UserManager reports a logged-in user.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.UserManager

/**
 * Builds the LazyColumn content of the about screen.
 */
fun CityCloudItem(
    context: Context,
    beianDialogState: MutableState<Boolean>,
    exportingState: MutableState<Boolean>,
    exportMessageState: MutableState<String?>,
    deleteDialogState: MutableState<Boolean>
) = { lazyListScope: LazyListScope ->
    lazyListScope.item {
        AboutScreenHeaderItem(beianDialogState)
    }

    lazyListScope.item {
        AboutScreenVersionItem(context)
    }

    lazyListScope.item {
        // The export states are shared with the caller, so writes made here are visible outside
        // the list.
        AboutScreenActionItems(
            context = context,
            exportingState = exportingState,
            exportMessageState = exportMessageState
        )
    }

    val userManager = UserManager.getInstance(context)
    if (userManager.isLoggedIn()) {
        // The login check runs on each invocation of the returned lambda.
        lazyListScope.item {
            AboutScreenVipItem(deleteDialogState)
        }
    }
}
