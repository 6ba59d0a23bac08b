/*
 * Shows the recorder's three overlays: a rename dialog, a stay action popup and a transport mode
 * popup. Each wrapper decides only whether and where a window appears. It then calls the matching
 * Content function inside that window and invokes the lambda it returns. The two popups return
 * early when not visible, so the caller shows them by flipping a flag. The rename dialog is shown
 * whenever it is composed, and it owns its own edit state.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import dev.chrisbanes.haze.HazeState
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.window.Popup
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode
import kotlin.math.roundToInt
import theme.AppTheme

// Modes offered in the transport mode dropdown, in display order
val transportModes = listOf(
    TransportMode.WALKING, TransportMode.CYCLING, TransportMode.BUS,
    TransportMode.SUBWAY, TransportMode.DRIVING, TransportMode.BOAT,
    TransportMode.TRAIN_REGULAR, TransportMode.TRAIN, TransportMode.PLANE
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RenameDialog(
    currentName: String,
    themeConfig: AppTheme.ThemeConfig,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    onReset: suspend () -> String?
) {
    // The field starts from currentName only on first composition; because remember has no key,
    // later changes to currentName are ignored while the dialog stays open.
    val name = remember { mutableStateOf(currentName) }
    val editing = remember { mutableStateOf(false) }
    // This scope is tied to the dialog's composition and is passed to the content so it can run
    // the suspending onReset; its coroutines are cancelled when the dialog leaves.
    val scope = rememberCoroutineScope()
    BasicAlertDialog(onDismissRequest = onDismiss) {
        RenameDialogContent(themeConfig, name, editing, scope, onReset, onDismiss, onConfirm)()
    }
}

@Composable
internal fun StayActionMenu(
    visible: Boolean,
    themeConfig: AppTheme.ThemeConfig,
    hazeState: HazeState?,
    offset: Offset,
    onRename: () -> Unit,
    onOpenMap: () -> Unit,
    onDismiss: () -> Unit
) {
    if (!visible) return

    Popup(
        alignment = Alignment.TopStart,
        offset = IntOffset(offset.x.roundToInt(), offset.y.roundToInt()),
        onDismissRequest = onDismiss
    ) {
        StayActionMenuContent(hazeState, themeConfig, onRename, onOpenMap)()
    }
}

@Composable
internal fun TransportModeDropdown(
    visible: Boolean,
    currentMode: TransportMode,
    themeConfig: AppTheme.ThemeConfig,
    onSelect: (TransportMode) -> Unit,
    onDismiss: () -> Unit,
    hazeState: HazeState?
) {
    if (!visible) return

    // No offset is given, so the dropdown opens at the parent's top-left corner.
    Popup(
        alignment = Alignment.TopStart,
        onDismissRequest = onDismiss
    ) {
        TransportModeDropdownContent(hazeState, themeConfig, currentMode, onSelect)()
    }
}
