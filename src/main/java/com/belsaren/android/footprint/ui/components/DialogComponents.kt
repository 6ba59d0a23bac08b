package com.belsaren.android.footprint.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel
import kotlinx.coroutines.delay
import theme.ThemeProvider

// 统一的弹窗组件库，存放 App 内的自定义弹窗。

@Composable
fun ImportProgressDialog(
    visible: Boolean,
    title: String,
    message: String,
    progress: Float?,
    onDismissRequest: () -> Unit = {} // 这个导入弹窗一般是强制阻塞流程的，因此点外面一般无效
) {
    if (visible){
        // Back press and outside taps are disabled, so only the caller setting visible to false
        // removes this dialog.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            ImportProgressContent(
                title = title,
                progress = progress,
                message = message
            )
        }
    }
}

@Composable
fun ImportResultDialog(
    visible: Boolean,
    isSuccess: Boolean,
    title: String,
    message: String,
    onConfirm: () -> Unit
) {
    if (visible) {
        // Back press or an outside tap counts as confirming.
        AlertDialog(
            onDismissRequest = onConfirm,
            confirmButton = {
                ImportResultButton(
                    isSuccess = isSuccess,
                    onConfirm = onConfirm
                )
            },
            title = {
                ImportResultTitle(title = title)
            },
            text = {
                ImportResultText(message = message)
            },
            shape = RoundedCornerShape(16.dp),
            containerColor = Color(0xFF1E2A3A)
        )
    }
}
// === 权限引导弹窗 ===

@Composable
fun PermissionGuideDialog(
    manufacturer:String,
    index:Int=0,
    onDismiss: () -> Unit,
    onGoToSettings: () -> Unit
){
    val context = LocalContext.current
    // Cached per manufacturer and index. A missing asset or a failed decode is caught and leaves
    // bitmap null, so the guide content must cope with null.
    val bitmap = remember(manufacturer,index){
        try {
            val inputStream = context.assets.open("guid/guid_${manufacturer}_${index}.jpg")
            BitmapFactory.decodeStream(inputStream).asImageBitmap()
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }
    Dialog(onDismissRequest = onDismiss) {
        PermissionGuideContent(
            manufacturer = manufacturer,
            index = index,
            bitmap = bitmap,
            onDismiss = onDismiss,
            onGoToSettings = onGoToSettings
        )
    }
}

@Composable
fun ScanLoginDialog(
    onDismissRequest: () -> Unit,
    model: WeChatScanViewModel
) {
    val status by model.scanStatus.collectAsState()
    val qrBitmap by model.qrBitmap.collectAsState()
    val message by model.statusMessage.collectAsState()

    // 触发弹窗时开始拉取二维码，销毁时终止当前扫码会话
    LaunchedEffect(Unit) {
        model.loadModel()
    }

    // Auto-close on success
    LaunchedEffect(status) {
        if (status is ScanStatus.Success) {
            delay(2000)
            onDismissRequest()
        }
    }
    // Runs whenever the dialog leaves composition, including after the auto-close, so the scan
    // session never outlives the dialog.
    DisposableEffect(Unit) {
        onDispose {
            model.cancel()
        }
    }
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = true, // 使用默认宽度
            dismissOnBackPress = true,      // 允许返回键关闭
            dismissOnClickOutside = true    // 允许点击外部关闭
        )
    ) {
        ScanLoginContent(
            onDismissRequest = onDismissRequest,
            status = status,
            qrBitmap = qrBitmap,
            model = model,
            message = message
        )
    }
}

@Composable
fun VersionUpdateDialog(
    currentVersion: Int,
    latestVersion: Int,
    forceUpdate: Boolean,
    notes: String,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
    onCancel: () -> Unit
) {
    val themeConfig = ThemeProvider.current()

    Dialog(
        onDismissRequest = remember(forceUpdate, onLater) {
            {
                if (!forceUpdate) {
                    onLater()
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !forceUpdate,
            dismissOnClickOutside = !forceUpdate
        )
    ) {
        VersionUpdateContent(
            themeConfig = themeConfig,
            forceUpdate = forceUpdate,
            currentVersion = currentVersion,
            latestVersion = latestVersion,
            onUpdate = onUpdate,
            onLater = onLater,
            onCancel = onCancel
        )
    }
}
