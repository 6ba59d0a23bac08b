/*
 * Builds the about page as one scrolling list with a fixed close button over it, plus two
 * confirmation dialogs and the suspend helpers they start. aboutScreen owns four remembered flags
 * and passes them down. The header, action and account rows only set these flags, and aboutScreen
 * reads them to decide which dialog to compose. Database export and account deletion both run in
 * coroutines. Export switches to the IO dispatcher and turns any exception into a message string,
 * while deletion reports through a toast and calls onBack only on success.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.browser.BrowserLauncher
import com.belsaren.android.footprint.Manager.MembershipCheckManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.types.TypedRealmObject
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 关于页：应用信息、版本、协议链接、备案、导出数据库；登录后可注销账号。
 * 打开时检查一次会员状态（结果不在此页显示）。
 */
@Composable
fun aboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to this composition, so a deletion launched from it is cancelled if
    // aboutScreen leaves composition before the call returns.
    val scope = rememberCoroutineScope()
    // These flags use remember, not rememberSaveable, so they reset to closed and empty whenever
    // the screen is recreated. The list content sets them, and only the code below reads the two
    // dialog flags.
    val beianDialogState = remember { mutableStateOf(false) }
    val exportingState = remember { mutableStateOf(false) }
    val exportMessageState = remember { mutableStateOf<String?>(null) }
    val deleteDialogState = remember { mutableStateOf(false) }

    // The Unit key runs the check once each time the screen enters composition, not on every
    // recomposition; the empty onResult discards all three result values.
    LaunchedEffect(Unit) {
        MembershipCheckManager.getInstance(context).checkMembershipStatus(onResult = { _, _, _ -> })
    }

    // The dialog exists only while the flag is true. Confirming clears the flag before opening the
    // browser, so the dialog is already gone when the user returns.
    if (beianDialogState.value) {
        beianConfirmDialog(
            onConfirm = {
                beianDialogState.value = false
                BrowserLauncher.open(context, BEIAN_URL, context.getString(R.string.dialog_redirect_title))
            },
            onDismiss = { beianDialogState.value = false }
        )
    }
    // Confirming closes the dialog first and then starts handleDeleteAccount, which navigates back
    // only if the deletion succeeds.
    if (deleteDialogState.value) {
        deleteAccountConfirmDialog(
            onConfirm = {
                deleteDialogState.value = false
                scope.launch { handleDeleteAccount(context, onBack) }
            },
            onDismiss = { deleteDialogState.value = false }
        )
    }

    // The list fills the box and the close button is drawn over it. The list's 120 dp bottom
    // padding lets its last rows scroll above the button, which sits 50 dp from the bottom.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419))) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 50.dp, end = 16.dp, bottom = 120.dp),
            content = CityCloudItem(context, beianDialogState, exportingState, exportMessageState, deleteDialogState)
        )
        BottomCloseButton(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBack,
        )
    }
}

private const val BEIAN_URL = "https://beian.miit.gov.cn/"

/** 应用图标、名称与备案号（点击备案号先确认再跳转） */
@Composable
fun AboutScreenHeaderItem(beianDialogState: MutableState<Boolean>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.app_logo),
            contentDescription = null,
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(16.dp))
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = stringResource(R.string.app_name_header), color = Color.White, fontSize = 20.sp)
        Spacer(modifier = Modifier.height(8.dp))
        // Tapping the record number only raises the flag; aboutScreen shows the confirmation
        // dialog and does the navigation.
        Text(
            text = stringResource(R.string.about_beian_number),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 12.sp,
            modifier = Modifier.clickable { beianDialogState.value = true }
        )
    }
}

/** 版本名与版本号 */
@Composable
fun AboutScreenVersionItem(context: Context) {
    // Keyed on context, so the package lookup runs once per context rather than on every
    // recomposition. For versionName "1.2" and code 12 the text is "1.2 (12)". A null versionName
    // gives " (12)", and any lookup failure gives an empty string, so the row still renders.
    val versionText = remember(context) {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            "${info.versionName ?: ""} (${info.longVersionCode})"
        } catch (e: Exception) {
            ""
        }
    }
    // The row is disabled, so it ignores taps and shows dimmed text.
    aboutItem(text = stringResource(R.string.about_version_format, versionText), onClick = {}, enabled = false)
}

/** 协议链接与导出数据库 */
@Composable
fun AboutScreenActionItems(
    context: Context,
    exportingState: MutableState<Boolean>,
    exportMessageState: MutableState<String?>
) {
    // This scope is separate from aboutScreen's and is tied to this item's composition.
    val scope = rememberCoroutineScope()
    Column {
        aboutItem(stringResource(R.string.privacy_user_agreement), { openMenuLink(context, 0) }, true)
        aboutItem(stringResource(R.string.privacy_policy), { openMenuLink(context, 1) }, true)
        // Setting exportingState before launching disables this row at once, so repeated taps
        // cannot start a second copy while one is running. exportDatabase catches exceptions and
        // always returns a string, so the flag is reset on both success and failure.
        aboutItem(
            text = stringResource(R.string.about_export_database),
            onClick = {
                exportingState.value = true
                scope.launch {
                    exportMessageState.value = exportDatabase(context)
                    exportingState.value = false
                }
            },
            enabled = !exportingState.value
        )
        // The last export result stays visible until the next export replaces it; null means no
        // export has run since the state was created.
        exportMessageState.value?.let { message ->
            Text(text = message, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, modifier = Modifier.padding(vertical = 4.dp))
        }
    }
}

/** 登录后：注销账号 */
@Composable
fun AboutScreenVipItem(deleteDialogState: MutableState<Boolean>) {
    // This only raises the flag; the confirmation dialog and the deletion itself are handled in
    // aboutScreen.
    aboutItem(stringResource(R.string.dialog_delete_account_title), { deleteDialogState.value = true }, true)
}

@Composable
fun aboutItem(text: String, onClick: () -> Unit, enabled: Boolean) {
    // clickable comes before padding, so the whole padded row is the touch target. When enabled is
    // false, taps are ignored and the text drops to 60 percent white.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { onClick() }
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = text, color = if (enabled) Color.White else Color.White.copy(alpha = 0.6f), fontSize = 15.sp)
    }
}

@Composable
fun beianConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside or pressing back calls onDismiss, the same as the cancel button. The title,
    // text and button contents are composables passed in by name.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, content = redirectConfirmText) },
        dismissButton = { TextButton(onClick = onDismiss, content = redirectCancelText) },
        title = redirectTitle,
        text = redirectText,
        containerColor = Color(0xFF1E2A3A)
    )
}

@Composable
fun deleteAccountConfirmDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Same layout as the record dialog; only the confirm button leads to deletion.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm, content = deleteAccountConfirmText) },
        dismissButton = { TextButton(onClick = onDismiss, content = deleteAccountCancelText) },
        title = deleteAccountTitle,
        text = deleteAccountText,
        containerColor = Color(0xFF1E2A3A)
    )
}

/** 0: 用户协议，1: 隐私政策（在应用内网页打开） */
fun openMenuLink(context: Context, index: Int) {
    // Index 0 opens the user agreement; every other value, not only 1, opens the privacy policy.
    when (index) {
        0 -> BrowserLauncher.open(context, "https://www.legal-docs.example/doc.html?t=use", context.getString(R.string.privacy_user_agreement))
        else -> BrowserLauncher.open(context, "https://www.legal-docs.example/doc.html?t=privacy", context.getString(R.string.privacy_policy))
    }
}

/**
 * 把足迹数据库复制到应用外部文件目录（footprint_yyyyMMdd_HHmmss.realm），返回提示文字。
 */
suspend fun exportDatabase(context: Context): String = withContext(Dispatchers.IO) {
    // The whole body runs inside withContext(Dispatchers.IO), so the copy does not block the
    // caller's thread. The catch turns any failure into a message instead of throwing.
    try {
        val realm = RealmModelManager.getInstance(context).realm
        // Falls back to internal files when getExternalFilesDir returns null.
        val dir = context.getExternalFilesDir(null) ?: context.filesDir
        // Locale.US keeps the digits ASCII. The timestamp has one-second resolution, so two
        // exports within the same second get the same file name.
        val name = "footprint_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".realm"
        // The target configuration reuses the open realm's schema. The cast is unchecked, so the
        // element types are not verified at runtime.
        @Suppress("UNCHECKED_CAST")
        val schema = realm.configuration.schema as Set<KClass<out TypedRealmObject>>
        // The copy goes to a new configuration that only names the directory and the file; the
        // open realm stays in use.
        realm.writeCopyTo(RealmConfiguration.Builder(schema).directory(dir.absolutePath).name(name).build())
        context.getString(R.string.about_export_database_done, File(dir, name).absolutePath)
    } catch (e: Exception) {
        // An exception without a message yields the failure text with an empty detail.
        context.getString(R.string.export_failed_msg, e.message ?: "")
    }
}

/** 注销账号：经后端删除后清除本地登录状态，成功后离开本页 */
suspend fun handleDeleteAccount(context: Context, onDeleted: () -> Unit) {
    // deleteAccount returns a Result, so failures arrive as values here rather than as thrown
    // exceptions.
    val result = UserManager.getInstance(context).deleteAccount()
    // On success the toast is shown first, then onDeleted leaves the page. On failure the user
    // stays here and sees the error message.
    if (result.isSuccess) {
        Toast.makeText(context, context.getString(R.string.about_delete_account_done), Toast.LENGTH_SHORT).show()
        onDeleted()
    } else {
        Toast.makeText(
            context,
            context.getString(R.string.about_delete_account_failed, result.exceptionOrNull()?.message ?: ""),
            Toast.LENGTH_SHORT
        ).show()
    }
}
