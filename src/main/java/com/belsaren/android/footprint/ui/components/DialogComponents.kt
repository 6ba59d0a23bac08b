/*
 * Provides the app's Compose dialogs for import progress and results, per-manufacturer permission
 * guidance, QR scan login and version updates. Each public function chooses the dialog container
 * and its dismiss rules, then hands display to a private content composable or a helper.
 * ImportProgressDialog and ImportResultDialog draw only while visible is true; the other three
 * draw whenever they are composed, so callers show or hide them by composing them or not.
 * ScanLoginDialog reads its state from WeChatScanViewModel flows and starts and ends the scan
 * session itself.
 */
package com.belsaren.android.footprint.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import theme.ThemeColors
import theme.ThemeConfig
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
    // When visible is false nothing is emitted, so the Dialog leaves composition. With back press
    // and outside taps both disabled, onDismissRequest is not reached by those gestures.
    if (visible){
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
        // Passing onConfirm as the dismiss callback means a back press or an outside tap has the
        // same effect as pressing OK.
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
    // Keyed on manufacturer and index, so the asset is decoded again only when one of them
    // changes. For example, manufacturer "abc" with index 1 reads "guid/guid_abc_1.jpg". Any
    // exception, including a missing file or a null result from decodeStream, yields a null bitmap
    // instead of a crash.
    val bitmap = remember(manufacturer,index){
        try {
            context.assets.open("guid/guid_${manufacturer}_${index}.jpg").use { inputStream ->
                BitmapFactory.decodeStream(inputStream).asImageBitmap()
            }
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }
    // Back press and outside taps use the Dialog defaults, so both call onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        PermissionGuideDialogContent(
            manufacturer = manufacturer,
            permissionType = index,
            imageBitmap = bitmap,
            onDismiss = onDismiss,
            onGoToSettings = onGoToSettings
        ).invoke()
    }
}

@Composable
fun ScanLoginDialog(
    onDismissRequest: () -> Unit,
    model: WeChatScanViewModel
) {
    // These are kept as State objects rather than read values and are passed that way to
    // ScanLoginCardHost. The reads then happen inside that host.
    val status = model.status.collectAsState()
    val qrBitmap = model.qrCode.collectAsState()
    val message = model.errorMessage.collectAsState()

    // 触发弹窗时开始拉取二维码，销毁时终止当前扫码会话
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time the dialog enters composition, not on
        // recomposition.
        model.startScanLogin()
    }

    // Auto-close on success
    LaunchedEffect(status.value) {
        // Keyed on status.value, so the effect restarts on every status change. If the status
        // leaves Success within the 2000 ms wait, the coroutine is cancelled and the dialog stays
        // open.
        if (status.value == ScanStatus.Success) {
            delay(2000)
            onDismissRequest()
        }
    }
    DisposableEffect(Unit) {
        // DisposableEffect must end with a DisposableEffectResult, so ScanLoginDisposable(model)
        // has to return one.
        ScanLoginDisposable(model)
    }
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = true, // 使用默认宽度
            dismissOnBackPress = true,      // 允许返回键关闭
            dismissOnClickOutside = true    // 允许点击外部关闭
        )
    ) {
        ScanLoginCardHost(onDismissRequest, status, qrBitmap, model, message).invoke()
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

    // The dismiss lambda is remembered on forceUpdate and onLater so it stays the same object
    // across recompositions. When forceUpdate is true it does nothing, in addition to the gestures
    // being disabled below.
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

// === 弹窗内容 ===

@Composable
private fun ImportProgressContent(title: String, progress: Float?, message: String) {
    // Dialog supplies no surface of its own, so this Column draws its own rounded background and
    // padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1E2A3A), RoundedCornerShape(16.dp))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(16.dp))
        // A null progress shows an indeterminate bar.
        if (progress != null) {
            // The lambda form takes a 0..1 fraction, so 0.5f fills half the bar.
            LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
        } else {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = message, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
    }
}

@Composable
private fun ImportResultButton(isSuccess: Boolean, onConfirm: () -> Unit) {
    // Only the text color depends on isSuccess; the label is the platform's OK string in both
    // cases.
    TextButton(onClick = onConfirm) {
        Text(
            text = stringResource(android.R.string.ok),
            color = if (isSuccess) Color(0xFF00C853) else Color(0xFFE53935)
        )
    }
}

@Composable
private fun ImportResultTitle(title: String) {
    Text(text = title, color = Color.White, fontWeight = FontWeight.Bold)
}

@Composable
private fun ImportResultText(message: String) {
    Text(text = message, color = Color.White.copy(alpha = 0.85f))
}

@Composable
private fun VersionUpdateContent(
    themeConfig: ThemeConfig,
    forceUpdate: Boolean,
    currentVersion: Int,
    latestVersion: Int,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
    onCancel: () -> Unit
) {
    // Background and text colors come from the theme passed in by VersionUpdateDialog, unlike the
    // import dialogs, which use fixed colors.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(themeConfig.backgroundColor, RoundedCornerShape(16.dp))
            .padding(24.dp)
    ) {
        Text(text = "发现新版本", color = themeConfig.textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        // Both versions are plain Ints shown as they are, so 12 and 15 read as "当前版本 12，最新版本 15".
        Text(
            text = "当前版本 $currentVersion，最新版本 $latestVersion",
            color = themeConfig.secondaryTextColor,
            fontSize = 14.sp
        )
        // This warning line appears only in the forced case, which matches the dialog that cannot
        // be dismissed.
        if (forceUpdate) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "此版本需要更新后才能继续使用", color = Color(0xFFE53935), fontSize = 14.sp)
        }
        Spacer(modifier = Modifier.height(20.dp))
        // onUpdate is the only action shown in both modes, so a forced update has no exit except
        // this button.
        Button(
            onClick = onUpdate,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.accent)
        ) {
            Text(text = "立即更新", color = Color.White)
        }
        // A forced update offers neither "later" nor "ignore this version".
        if (!forceUpdate) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // This button calls onCancel, which is separate from onLater, so callers can tell
                // skipping this version apart from postponing.
                TextButton(onClick = onCancel) {
                    Text(text = "忽略此版本", color = themeConfig.secondaryTextColor)
                }
                TextButton(onClick = onLater) {
                    Text(text = "稍后", color = themeConfig.textColor)
                }
            }
        }
    }
}
