/*
 * Renders the Baidu netdisk backup page as a scrollable column of cards on a dark full-screen box.
 * A close button, a snackbar host and an optional token dialog are layered on top. All data comes
 * in from the caller as read-only inputs: login state, names, the cloud file list and its loading
 * flag, and every action goes back out through a callback. Remembered local state tracks the
 * auto-backup switch, the two in-progress flags, the dialog's visibility and text, and the last
 * message. Test and backup hand the caller a message callback. The matching flag stays set until
 * that callback runs, which then shows the message and, for backups, reloads the file list.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.BaiduBackupManager
import com.belsaren.android.footprint.ui.components.BottomCloseButton

import kotlinx.coroutines.launch

/**
 * 百度网盘备份Compose屏幕
 */
@Composable
fun BaiduBackupScreen(
    // 状态
    isLoggedIn: Boolean,
    baiduName: String,
    netdiskName: String,
    autoBackupEnabled: Boolean,
    themeType: Long,
    // 云端文件列表
    backupFiles: List<BaiduBackupManager.BackupFileInfo>,
    isLoadingFiles: Boolean,
    instructions: List<String>?,

    // 事件回调
    onBackClick: () -> Unit,
    onWebLoginClick: () -> Unit,
    onTokenLoginSubmit: (String, (String) -> Unit) -> Unit,
    onLogoutClick: () -> Unit,
    onAutoBackupToggle: (Boolean) -> Unit,
    onTestConnection: ((String) -> Unit) -> Unit,
    onBackupNow: ((String) -> Unit) -> Unit,
    onLoadFiles: () -> Unit,
    onDeleteFile: (String) -> Unit,
    modifier: Modifier = Modifier,
    lastBackupTime: Long = 0L,
) {

    // autoBackup is seeded from autoBackupEnabled only on first composition, because remember has
    // no key. After that it changes only through the switch, so the switch reflects a tap at once
    // without waiting for the caller to pass a new value.
    var autoBackup by remember { mutableStateOf(autoBackupEnabled) }
    // These two flags disable their button and swap its label for a spinner. Each is set on click
    // and cleared only inside the message callback handed to the caller, so a caller that never
    // invokes the callback leaves its button disabled.
    var backupInProgress by remember { mutableStateOf(false) }
    var testInProgress by remember { mutableStateOf(false) }
    // showTokenDialog is set only by the account card's token login button and cleared by confirm,
    // cancel or a dismiss request.
    var showTokenDialog by remember { mutableStateOf(false) }
    // The token text survives closing the dialog, because neither confirm nor dismiss clears it,
    // so reopening shows what was typed before.
    var tokenInput by remember { mutableStateOf("") }
    var backupResult by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    // Local helper shared by the test, backup and token-login results. It stores the message and
    // shows it as a snackbar in a coroutine from the screen's scope, since showSnackbar suspends
    // until the snackbar is dismissed, and calls made while one is showing wait their turn in the
    // host state.
    fun showMessage(message: String) {
        backupResult = message
        scope.launch {
            snackbarHostState.showSnackbar(message)
        }
    }

    // The Box stacks its children in order, so the close button, snackbar host and dialog declared
    // after the Column draw over the scrolling content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419))
    ) {
        // The caller's modifier goes on this scrolling Column, not on the outer Box, so it cannot
        // change the dark background layer. The 120dp spacer at the end lets the last card scroll
        // clear of the close button overlaid at the bottom.
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部空间
            Spacer(modifier = Modifier.height(50.dp))

            // ========== 页面标题 ==========
            Text(
                text = stringResource(R.string.backup_baidu_title),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 24.dp)
            )

            // ========== 状态面板 ==========
            BaiduAccountCard(
                loggedIn = isLoggedIn,
                nickname = baiduName,
                netdiskName = netdiskName,
                onWebLoginClick = onWebLoginClick,
                onTokenLoginClick = { showTokenDialog = true },
                onLogoutClick = onLogoutClick
            )
            Spacer(modifier = Modifier.height(16.dp))
            //========= 自动备份 ==========
            BaiduAutoBackupCard(
                autoBackupEnabled = autoBackup,
                accentColor = themeType,
                isLoggedIn = isLoggedIn,
                lastBackupTime = lastBackupTime,
                onAutoBackupChanged = {
                    autoBackup = it
                    onAutoBackupToggle(it)
                }
            )

            Spacer(modifier = Modifier.height(16.dp))

            // ========== 备份操作按钮 ==========
            if (isLoggedIn) {
                // This is shown only when logged in, so the isLoggedIn passed here is true and
                // each button's enabled state depends only on its own in-progress flag.
                BaiduActionButtons(
                    isLoggedIn = isLoggedIn,
                    isBackupInProgress = backupInProgress,
                    isTestInProgress = testInProgress,
                    onTestClick = {
                        testInProgress = true
                        onTestConnection { message ->
                            testInProgress = false
                            showMessage(message)
                        }
                    },
                    onBackupClick = {
                        backupInProgress = true
                        onBackupNow { message ->
                            backupInProgress = false
                            // After a backup reports back, whatever the message, the file list is
                            // reloaded so a new upload shows up in the cloud files card.
                            showMessage(message)
                            onLoadFiles()
                        }
                    }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ========== 备份文件列表 ==========
            if(isLoggedIn){
                // The file list with its reload and delete actions appears only when logged in.
                // Its trailing spacer sits inside the same branch, so it is dropped along with the
                // card.
                BaiduCloudFilesCard(
                    cloudFiles = backupFiles,
                    isLoadingFiles = isLoadingFiles,
                    onLoadFilesClick = onLoadFiles,
                    onDeleteFileClick = onDeleteFile
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            //百度引导教程
            BaiduInstructionCard(
                instructions = instructions
            )
            // 底部占位
            Spacer(modifier = Modifier.height(120.dp))
        }

        //关闭按钮！
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = { onBackClick() },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
        //Toast信息提示
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 60.dp)
        )
        //百度网盘登录框
        if (showTokenDialog) {
            // Confirm submits the current token with showMessage as the result callback and closes
            // the dialog right away, without waiting for the result. Cancel and outside taps only
            // close it.
            AlertDialog(
                onDismissRequest = { showTokenDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            onTokenLoginSubmit(tokenInput) { showMessage(it) }
                            showTokenDialog = false
                        }
                    ) {
                        Text(text = stringResource(R.string.btn_confirm))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showTokenDialog = false }) {
                        Text(text = stringResource(R.string.btn_cancel))
                    }
                },
                title = {
                    Text(text = stringResource(R.string.baidu_token_login_title))
                },
                text = {
                    OutlinedTextField(
                        value = tokenInput,
                        onValueChange = { tokenInput = it },
                        singleLine = true
                    )
                },
                containerColor = Color(0xFF1E252D)
            )
        }
    }
}

/**
 * 账户状态卡片
 */
@Composable
private fun BaiduAccountCard(
    loggedIn: Boolean,
    nickname: String,
    netdiskName: String,
    onWebLoginClick: () -> Unit,
    onTokenLoginClick: () -> Unit,
    onLogoutClick: () -> Unit,
) {
    // Each card on this page uses this 16dp rounded shape and the same dark container color as the
    // dialog. BaiduAccountCardContent takes a ColumnScope receiver because a Card's content lambda
    // runs in a ColumnScope.
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E252D))
    ) {
        BaiduAccountCardContent(
            loggedIn = loggedIn,
            nickname = nickname,
            netdiskName = netdiskName,
            onWebLoginClick = onWebLoginClick,
            onLogoutClick = onLogoutClick,
            onTokenLoginClick = onTokenLoginClick,
        )
    }
}

/**
 * 自动备份开关
 */
@Composable
private fun BaiduAutoBackupCard(
    autoBackupEnabled: Boolean,
    accentColor: Long,
    isLoggedIn: Boolean,
    lastBackupTime: Long,
    onAutoBackupChanged: (Boolean) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E252D))
    ) {
        // The enabled state, login state, change callback and last backup time are handed to
        // BaiduAutoBackupCardContent in that order, and its Content is called inside the card's
        // column scope.
        with(BaiduAutoBackupCardContent(autoBackupEnabled, isLoggedIn, onAutoBackupChanged, lastBackupTime)) {
            Content()
        }
    }
}

/**
 * 操作按钮区域
 */
@Composable
private fun BaiduActionButtons(
    isLoggedIn: Boolean,
    isBackupInProgress: Boolean,
    isTestInProgress: Boolean,
    onTestClick: () -> Unit,
    onBackupClick: () -> Unit,
) {

    // Worked example: a 344dp-wide row minus the 12dp gap leaves 332dp. The 1 : 1.2 weights split
    // that into about 151dp for the test button and about 181dp for the backup button.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {

        OutlinedButton(
            onClick = onTestClick,
            modifier = Modifier.weight(1f),
            enabled = isLoggedIn && !isTestInProgress,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = Color(0xFF4D9CFF)
            )
        ) {
            BaiduActionButtonLabel(
                inProgress = isTestInProgress,
                idleText = stringResource(R.string.btn_test_connection),
                progressText = stringResource(R.string.status_testing),
                indicatorColor = Color(0xFF4D9CFF),
            )
        }

        // ========== 立刻备份按钮 ==========
        Button(
            onClick = onBackupClick,
            modifier = Modifier.weight(1.2f),
            enabled = isLoggedIn && !isBackupInProgress,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF4D9CFF),
            )
        ) {
            BaiduActionButtonLabel(
                inProgress = isBackupInProgress,
                idleText = stringResource(R.string.btn_backup_now),
                progressText = stringResource(R.string.btn_backing_up),
                indicatorColor = Color(0xFF4D9CFF),
            )
        }
    }
}

/**
 * 备份文件列表
 */
@Composable
private fun BaiduCloudFilesCard(
    cloudFiles: List<BaiduBackupManager.BackupFileInfo>,
    isLoadingFiles: Boolean,
    onLoadFilesClick: () -> Unit,
    onDeleteFileClick: (String) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E252D))
    ) {
        // The loading flag, the file list and the reload and delete callbacks are passed
        // positionally in that order, so reordering the parameters of the content function means
        // changing this call too.
        with(BaiduCloudFilesCardContent()) {
            BaiduCloudFilesCardContent(isLoadingFiles, cloudFiles, onLoadFilesClick, onDeleteFileClick)
        }
    }
}

/**
 * 说明卡片
 */
@Composable
private fun BaiduInstructionCard(
    instructions: List<String>?,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E252D))
    ) {
        with(BaiduInstructionCardContent()) {
            // orEmpty turns a null instructions list into an empty list, so the content function
            // never receives null.
            BaiduInstructionCardContent(instructions = instructions.orEmpty())
        }
    }
}

/**
 * 账户卡片内容：已登录显示昵称、网盘名与切换账号/退出登录；未登录显示网页授权与令牌登录两个入口
 */
@Composable
private fun ColumnScope.BaiduAccountCardContent(
    loggedIn: Boolean,
    nickname: String,
    netdiskName: String,
    onWebLoginClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onTokenLoginClick: () -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = stringResource(R.string.backup_method_baidu),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        // When logged in, the web login callback doubles as the switch-account action next to
        // logout. When logged out, two full-width buttons offer web authorization or token login,
        // and token login only opens the dialog owned by BaiduBackupScreen.
        if (loggedIn) {
            Text(text = nickname, color = Color.White, fontSize = 15.sp)
            // An empty netdisk name is skipped entirely instead of drawing a blank line under the
            // nickname.
            if (netdiskName.isNotEmpty()) {
                Text(text = netdiskName, color = Color.Gray, fontSize = 13.sp)
            }
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Button(
                    onClick = onWebLoginClick,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4D9CFF)),
                    content = ComposableSingletons.switchAccountButtonContent
                )
                OutlinedButton(onClick = onLogoutClick, content = ComposableSingletons.logoutButtonContent)
            }
        } else {
            Button(
                onClick = onWebLoginClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4D9CFF)),
                content = ComposableSingletons.webLoginButtonContent
            )
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedButton(
                onClick = onTokenLoginClick,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletons.tokenLoginButtonContent
            )
        }
    }
}

/** 操作按钮文字：进行中时显示转圈与进行中文字 */
@Composable
private fun RowScope.BaiduActionButtonLabel(
    inProgress: Boolean,
    idleText: String,
    progressText: String,
    indicatorColor: Color,
) {
    // This has a RowScope receiver because a Button's content lambda is a RowScope, so the 16dp
    // spinner and 8dp spacer sit left of the in-progress text on one line.
    if (inProgress) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = indicatorColor, strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = progressText)
    } else {
        Text(text = idleText)
    }
}
