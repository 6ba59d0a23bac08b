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
    previewBestOfMemoryState: MutableState<Any?>,
    previewCityCloudState: MutableState<Any?>,
    previewBady1CityCloudState: MutableState<Any?>,
    previewBady1BestOfMemoryState: MutableState<Any?>,
    previewBady1VideoState: MutableState<Any?>
) = { lazyListScope: LazyListScope ->
    // Header
    lazyListScope.item {
        AboutScreenHeaderItem(previewBestOfMemoryState)
    }

    // Version info
    lazyListScope.item {
        AboutScreenVersionItem(context)
    }

    // Action items (preview buttons and feedback)
    lazyListScope.item {
        AboutScreenActionItems(
            context = context,
            previewCityCloudState = previewCityCloudState,
            previewBady1CityCloudState = previewBady1CityCloudState,
            previewBady1BestOfMemoryState = previewBady1BestOfMemoryState
        )
    }

    // VIP ad section (only added if user is logged in)
    val userManager = UserManager.getInstance(context)
    if (userManager.isLoggedIn()) {
        // The login check runs when this content block is built, outside any item, so the VIP row
        // appears or disappears only when the list content is rebuilt.
        lazyListScope.item {
            // previewBady1VideoState is passed only here, so this list gives logged-out users
            // nothing that can set it.
            AboutScreenVipItem(previewBady1VideoState)
        }
    }
}
