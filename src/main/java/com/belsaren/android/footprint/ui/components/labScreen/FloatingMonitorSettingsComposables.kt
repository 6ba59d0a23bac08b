/*
 * Builds the floating monitor settings screen. It seeds toggle states from PrefsStore, checks the
 * overlay permission on first launch and hands that check to a lifecycle observer. It then renders
 * a permission card, an enable card and three display option cards in a scrolling column, with a
 * back button fixed below. The enable flag and the permission flag are shared between the cards
 * and an effect that reruns FloatingMonitorServiceEffect, so a change to either flag, wherever it
 * comes from, restarts that effect.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.provider.Settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * Reading value here during composition registers a read of the state, so when this is used as an
 * effect key the caller recomposes and re-keys whenever the flag changes.
 */
fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

@Composable
fun FloatingMonitorSettingsScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 获取上下文和生命周期所有者
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val hasOverlayPermission = remember { mutableStateOf(false) }
    val enableFloatingMonitor = remember { mutableStateOf(PrefsStore.sharedInstance.enableFloatingMonitor) }
    // Wrapped in remember so one lambda instance lives across recompositions. It queries
    // Settings.canDrawOverlays, stores the answer in hasOverlayPermission and also returns it. The
    // flag starts false, so until the first check runs the screen reports no permission.
    val permissionChecker = remember { { Settings.canDrawOverlays(context).also { hasOverlayPermission.value = it } } }

    // Keyed on the owner so a new owner gets a fresh observer. Removing the observer in onDispose
    // keeps it from outliving this screen while it still holds the checker and the enable state.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleResumeObserver(permissionChecker, enableFloatingMonitor)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Runs once on entry to replace the initial false with the real permission state.
    LaunchedEffect(Unit) {
        permissionChecker()
    }

    // Restarts on each change of either key. For example, with enable true and permission false, a
    // check that returns true changes the second key. That cancels the previous run and invokes a
    // new FloatingMonitorServiceEffect built with the current states.
    LaunchedEffect(enableFloatingMonitor.value, readBooleanState(hasOverlayPermission)) {
        FloatingMonitorServiceEffect(context, enableFloatingMonitor, hasOverlayPermission)()
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        contentAlignment = Alignment.TopStart
    ) {
        // 主内容区域（可滚动）
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部间距
            spacerHeight(50f, Modifier)
            
            // 标题
            Text(
                text = stringResource(R.string.floating_settings_screen_title),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 16.dp)
            )

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                // The content object is built on each recomposition and invoked at once. It
                // receives the state itself, not its value, so it reads the latest flag.
                PermissionStatusContent(hasOverlayPermission).run { invoke() }
            }

            Spacer(modifier = Modifier.height(24.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                FloatingSettingsEnableRow(context, enableFloatingMonitor, hasOverlayPermission).run { invoke() }
            }
            
            // 间距
            Spacer(modifier = Modifier.height(16.dp))
            Spacer(modifier = Modifier.height(16.dp))
            
            // Remembered inside the column and read from PrefsStore only the first time this
            // composes, so later changes to the stored preference made elsewhere are not picked up
            // while the screen stays shown.
            val showPointCount = remember { mutableStateOf(PrefsStore.sharedInstance.floatingMonitorShowPointCount) }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                ShowPointCountRow(context, showPointCount).run { invoke() }
            }
            
            // 间距
            Spacer(modifier = Modifier.height(16.dp))
            
            // Seeded once from PrefsStore, the same way as the point count toggle.
            val showDistance = remember { mutableStateOf(PrefsStore.sharedInstance.floatingMonitorShowDistance) }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                ShowDistanceRow(context, showDistance).run { invoke() }
            }
            
            // 间距
            Spacer(modifier = Modifier.height(16.dp))
            
            // Seeded once like the other display toggles; the row gets both the state and the
            // context.
            val showAltitude = remember { mutableStateOf(PrefsStore.sharedInstance.floatingMonitorShowAltitude) }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                ShowAltitudeRow(context, showAltitude).run { invoke() }
            }

            // 间距
            spacerHeight(16f, Modifier)
            
            // 底部说明
            Text(
                text = stringResource(R.string.floating_settings_note),
                color = Color.White.copy(alpha = 0.5f),
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
            
            // 底部间距（为关闭按钮留出空间）
            Spacer(modifier = Modifier.height(120.dp))
        }
        
        // 底部关闭按钮（固定在底部，不滚动）
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = onBackClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
    }
}
