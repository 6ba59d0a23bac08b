/*
 * Builds one Function1 whose behaviour is fixed at construction by mode, with its four untyped
 * fields cast to different types per branch. In mode 0 it takes the pending list from a
 * MutableState, clears the state, raises a boolean state and launches importPhotosFromUris in the
 * given CoroutineScope. In any other mode the argument must be a LazyListScope, and one year item
 * is added per entry of data.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.ThemeConfig

// Mode 0 handles the media location permission result; any other mode fills the year column list.
class DualModeLambda(
    val data: Any?,
    val holder: Any?,
    val extra: Any?,
    val callback: Any?,
    val mode: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> {
                val permissionsState = holder as MutableState<List<Any?>>
                val permissionsList = permissionsState.value
                // Clearing the state before the check means a given list is handled only once,
                // even if invoke runs again.
                permissionsState.value = emptyList()
                if (permissionsList.isNotEmpty()) {
                    val permLauncherState = extra as MutableState<Boolean>
                    // The flag is raised before the launch, and the same state is passed to the
                    // import.
                    permLauncherState.value = true
                    (data as CoroutineScope).launch {
                        importPhotosFromUris(callback as Context, permissionsList as List<Uri>, permLauncherState)
                    }
                }
                Unit
            }
            else -> {
                val scope = p1 as LazyListScope
                val years = data as List<Any?>
                // For example, three years give three items with indices 0, 1 and 2, each passed
                // as i to YearItemContent.
                scope.items(years.size, key = ItemKeyLambda({ it as Any }, years)) { i ->
                    YearItemContent(years as List<Int>, holder as Int?, extra as ThemeConfig, callback as (Int) -> Unit, this, i)
                }
                Unit
            }
        }
    }
}
