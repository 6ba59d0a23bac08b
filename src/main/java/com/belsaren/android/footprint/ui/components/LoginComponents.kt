/*
 * Compose login UI, with a reusable login button and the full-screen login or rebind screen that
 * uses it. LoginScreen reads the login state from UserManager's flow and passes it to
 * AppLoginButton. The button's click starts login() or rebind() on UserManager, and the result
 * comes back as new states on the same flow rather than as a return value. A second path runs
 * through WeChatScanViewModel, whose status flow controls the ScanLoginDialog. Both paths end in
 * onLoginSuccess.
 */
package com.belsaren.android.footprint.ui.components

import android.app.Application
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.LoginState
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import kotlinx.coroutines.launch
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel

/**
 * Draws a full-width, 48dp-high rounded button whose look follows state. During LoggingIn the
 * button is disabled, its colour is dimmed to 60% alpha, and a spinner replaces the icon text. The
 * LoginError gap and message have no container of their own, so they are emitted as siblings after
 * the button in the caller's layout; inside LoginScreen's Column they stack below it.
 */
@Composable
fun AppLoginButton(
    state: LoginState,
    onClick: () -> Unit,
    text: String,
) {
    val isLoading = state is LoginState.LoggingIn
    val buttonColor = colorResource(R.color.login_button_color)
    val loginIconText = stringResource(R.string.login_icon_text)
    val iconColor = colorResource(R.color.login_icon_color)

    Button(
        onClick = {
            if (!isLoading) {
                // The isLoading check repeats enabled = !isLoading, so onClick is never forwarded
                // while state is LoggingIn.
                onClick()
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = !isLoading,
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = buttonColor,
            disabledContainerColor = buttonColor.copy(alpha = 0.6f),
        ),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = loginIconText,
                    modifier = Modifier.size(20.dp).padding(end = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = iconColor,
                    textAlign = TextAlign.Center,
                )
            }
            Text(
                text = text,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    if (state is LoginState.LoginError) {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = state.message,
            color = Color.Red,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
fun LoginScreen(
    isRebind: Boolean,
    onBack:()->Unit,
    onLoginSuccess: () -> Unit,
) {
    val context = LocalContext.current
    // remember keeps the getInstance lookup from running again on every recomposition.
    val userManager = remember { UserManager.getInstance(context) }
    // Every emission of loginStateSource recomposes this screen and restarts the LaunchedEffect
    // below, because that effect is keyed on the value.
    val loginState = userManager.loginStateSource.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    // This snapshot is taken once, at first composition, and is never updated. It tells a screen
    // opened while already logged in apart from one opened logged out.
    val lastState = remember { loginState.value }

    // The effect also runs at first composition. If the state is LoggedIn then, it equals the
    // snapshot, so onLoginSuccess is not called.
    LaunchedEffect(loginState.value) {
        when (loginState.value) {
            is LoginState.LoggedIn -> {
                // A screen opened while logged in (rebind) acts only on a new login; otherwise
                // the else branch adds a log line.
                when (lastState) {
                    is LoginState.LoggedIn -> {
                        // Comparison uses the LoggedIn value's equality. Suppose the screen opens
                        // on LoggedIn(x) and rebind later emits LoggedIn(y). If y is unequal to x,
                        // the callback fires; an equal value is ignored.
                        if (loginState.value != lastState) onLoginSuccess()
                    }
                    else -> {
                        android.util.Log.d("LoginScreen", "✅ 请求普通登录，免删除")
                        // The snapshot was not LoggedIn, so any move to LoggedIn counts as a
                        // completed login.
                        onLoginSuccess()
                    }
                }
            }
            else -> {}
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419))) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.app_logo),
                contentDescription = "App Logo",
                modifier =
                    Modifier.size(76.dp)
                        .shadow(2.dp, shape = RoundedCornerShape(8.dp))
                        .clip(RoundedCornerShape(12.dp)),
            )
            Spacer(modifier = Modifier.height(32.dp))

            val titleText =
                if (isRebind) {
                    // The title, subtitle and button label each switch between a rebind string and
                    // a first-bind string on isRebind.
                    stringResource(R.string.login_title_rebind)
                } else {
                    stringResource(R.string.login_title_welcome)
                }
            Text(text = titleText, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(8.dp))

            val subText =
                if (isRebind) {
                    stringResource(R.string.login_subtitle_rebind)
                } else {
                    stringResource(R.string.login_subtitle_welcome)
                }
            Text(
                text = subText,
                color = Color.Gray,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(22.dp))
            Text(
                text = stringResource(R.string.login_note),
                color = Color.Gray,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )

            Spacer(modifier = Modifier.height(84.dp))

            // ================= 微信登录按钮 =================
            val btnText =
                if (isRebind) {
                    stringResource(R.string.login_btn_rebind)
                } else {
                    stringResource(R.string.login_btn_bind)
                }
            AppLoginButton(
                state = loginState.value,
                onClick = { coroutineScope.launch { if (isRebind) userManager.rebind() else userManager.login() } },
                text = btnText,
            )

            Spacer(modifier = Modifier.height(16.dp))

            // 1. 弹窗显示的状态（控制是否展示二维码弹窗）
            val showScanDialog = remember { mutableStateOf(false) }

            // 2. 初始化 AndroidViewModel
            val application = context.applicationContext as Application
            // The view model is built directly and held by remember. It therefore lives only as
            // long as this screen stays composed, and the same instance is handed to the dialog
            // and to the scan action.
            val scanViewModel = remember { WeChatScanViewModel(application) }

            // 3. 收集 ViewModel 抛出的扫码状态 Flow
            val scanStatus = scanViewModel.status.collectAsState()

            // 4. 监听扫码状态的变更
            LaunchedEffect(scanStatus.value) {
                when (scanStatus.value) {
                    ScanStatus.Success -> {
                        // The dialog flag is cleared before the callback, so the dialog is not
                        // left showing if the caller keeps this screen composed.
                        showScanDialog.value = false
                        // Both this path and the login-state effect above can call onLoginSuccess,
                        // so the caller may receive it from either one.
                        onLoginSuccess() // 自动关闭登录界面，跳转主页
                    }
                    else -> { /* 静默轮询中 */
                    }
                }
            }

            // 5. 核心：弹窗挂载逻辑
            if (showScanDialog.value) {
                ScanLoginDialog(
                    onDismissRequest = { showScanDialog.value = false }, // 用户点击弹窗外部或取消按钮时触发
                    model = scanViewModel, // 注入 ViewModel，驱动弹窗内部的二维码出现与消失
                )
            }

            // The scan entry is disabled while the main button's login is in progress. Its click
            // handler is built by WeChatScanAction from the view model, the rebind flag and the
            // dialog's visibility state.
            TextButton(
                onClick = WeChatScanAction(scanViewModel, isRebind, showScanDialog),
                enabled = loginState.value !is LoginState.LoggingIn,
            ) {
                val scanText =
                    if (isRebind) {
                        // The two strings are joined with no separator, so any spacing has to come
                        // from the resources themselves.
                        stringResource(R.string.scan_qr) +
                            stringResource(R.string.login_btn_rebind)
                    } else {
                        stringResource(R.string.scan_qr) +
                            stringResource(R.string.login_btn_bind)
                    }

                Text(text = scanText, color = Color.White, fontSize = 15.sp)
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
        // It is placed in the Box rather than the Column, so it sits over the bottom centre, 50dp
        // up, whatever the Column's content height. It calls onBack directly, without touching
        // login or scan state.
        BottomCloseButton(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBack,
        )
    }
}
