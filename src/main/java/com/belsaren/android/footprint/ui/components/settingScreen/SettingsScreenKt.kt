/*
 * Builds the settings screen as a scrollable column: a member card, a bind card shown only when
 * logged out, a row of four icon buttons, coloured cards and two plain text lists, with a close
 * button laid over the bottom. Some actions come from the caller as callbacks, and the others are
 * built on the spot with NavigationAction from the current context. A lifecycle observer bumps a
 * counter on every resume, and that counter is passed as the member card's refresh key. The login
 * state, collected from UserManager, decides whether the bind card appears.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.LoginState
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import kotlinx.coroutines.launch
import android.widget.Toast
import app.browser.BrowserLauncher
import theme.ThemeColors

/**
 * Shows a 44dp box holding a 20dp tinted icon, with the title below it. The title also serves as
 * the image's content description, so screen readers announce the same text.
 */
@Composable
fun FunctionButton(
    iconRes: Int,
    title: String,
    onClick: () -> Unit
) {
    // Because clickable comes before padding, the padding lies inside the touch area, so taps on
    // the 8dp bottom margin still fire onClick.
    Column(
        modifier = Modifier
            .clickable { onClick() }
            .padding(start = 0.dp, top = 2.dp, end = 0.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 图标容器
        Box(
            modifier = Modifier
                .size(44.dp),
            contentAlignment = Alignment.Center
        ) {
                Image(
                painter = painterResource(id = iconRes),
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(ThemeColors.iconTint)
            )
        }

            Spacer(modifier = Modifier.height(6.dp))

        // 按钮标题
        Text(
            text = title,
            color = Color.White,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Three buttons run callbacks from the caller, but the notification button's action is built here
 * from the local context, so the caller cannot replace it.
 */
@Composable
fun FunctionButtonsSection(
    onImportExport: () -> Unit,
    onBackup: () -> Unit,
    onLocationMode: () -> Unit
) {
    val context = LocalContext.current
    // SpaceEvenly spreads the four buttons with equal gaps, so each button's width depends on its
    // own icon box and title.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        FunctionButton(
            iconRes = R.drawable.setting_input,
            title = stringResource(R.string.settings_btn_import_export),
            onClick = onImportExport
        )


                    Spacer(modifier = Modifier.height(6.dp))

        FunctionButton(
            iconRes = R.drawable.setting_icloud,
            title = stringResource(R.string.settings_btn_backup),
            onClick = onBackup
        )


                    Spacer(modifier = Modifier.height(6.dp))

        FunctionButton(
            iconRes = R.drawable.setting_locmodel,
            title = stringResource(R.string.settings_btn_location_mode),
            onClick = onLocationMode
        )


                    Spacer(modifier = Modifier.height(6.dp))

        FunctionButton(
            iconRes = R.drawable.setting_notice,
            title = stringResource(R.string.settings_btn_notification),
            onClick = NavigationAction(context, ScreenConfig.UNNOTIFICATION)
        )
    }
}

/**
 * The minimum height is 70dp when a subtitle is given and 50dp when it is null; for example, the
 * bind card passes null and gets 50dp. Since it is only a minimum, taller content can still grow
 * the card.
 */
@Composable
fun FunctionCard(
    title: String,
    subtitle: String?,
    containerColor: Color,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = if (subtitle != null) 70.dp else 50.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        // The title and subtitle are handed to FunctionCardContent, which draws the card's inside.
        FunctionCardContent(title, subtitle)
    }
}

/**
 * Stacks three cards 12dp apart; only the lab card uses a callback from the caller, and the other
 * two navigate through NavigationAction.
 */
@Composable
fun FunctionCardsList(onLab: () -> Unit) {
    val context = LocalContext.current
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        FunctionCard(
            title = stringResource(R.string.settings_lab_title),
            subtitle = stringResource(R.string.settings_lab_subtitle),
            containerColor = Color(0xFF1E3A5F),
            onClick = onLab
        )
        FunctionCard(
            title = stringResource(R.string.settings_favorite_places_title),
            subtitle = stringResource(R.string.settings_favorite_places_subtitle),
            containerColor = Color(0xFF5A2A2A),
            onClick = NavigationAction(context, ScreenConfig.FavoritePlacesManagement)
        )

        // 权限检查区块
        FunctionCard(
            title = stringResource(R.string.settings_permission_check_title),
            subtitle = stringResource(R.string.settings_permission_check_subtitle),
            containerColor = Color(0xFF2A5A2A),
            onClick = NavigationAction(context, ScreenConfig.PermissionCheck)
        )
    }
}


/**
 * The parent supplies the back, import/export, backup, location-mode and lab callbacks; every
 * other action on this screen is wired internally.
 */
@Composable
fun SettingsScreen(
    onBackClick: () -> Unit,
    onImportExport: () -> Unit,
    onBackup: () -> Unit,
    onLocationMode: () -> Unit,
    onLab: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // remember keeps getInstance from being called again on each recomposition.
    val um = remember { UserManager.getInstance(context) }
    // Collecting the flow as state recomposes the screen whenever the login state changes, which
    // shows or hides the bind card.
    val loginState by um.loginStateSource.collectAsState()
    var mLoginState by remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Holding the counter in mutable state means every increment recomposes readers of seed.value
    // and hands MemberInfoCard a new refreshKey.
    val seed = remember { mutableStateOf(0) }
    
    // 页面恢复时刷新会员信息
    DisposableEffect(lifecycleOwner) {
        // The effect is keyed on lifecycleOwner, so a new owner disposes the old observer before
        // registering a new one.
        val lifecycle = lifecycleOwner.lifecycle
        val obs = object : DefaultLifecycleObserver {
            // addObserver brings a new observer up to the owner's current state, so if the screen
            // is already resumed, seed goes from 0 to 1 right away and goes up by one on each
            // later resume.
            override fun onResume(owner: LifecycleOwner) { seed.value++ }
        }
        lifecycle.addObserver(obs)
        // Removing the observer on dispose stops it from incrementing state after this composable
        // has left composition.
        onDispose { lifecycle.removeObserver(obs) }
    }

    // 主内容区域
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        contentAlignment = Alignment.TopStart
    ) {

    

            // Only this column scrolls; the close button sits outside it in the Box, so it stays
            // fixed at the bottom.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(50.dp))
                
                // 会员信息卡片
                MemberInfoCard(refreshKey = seed.value)

                // Only the exact NotLoggedIn value shows the bind card. Every other login state
                // takes the else branch and gets a 12dp spacer in its place.
                if (loginState == LoginState.NotLoggedIn) {

              
                    Spacer(modifier = Modifier.height(20.dp))

                    FunctionCard(
                        title = stringResource(R.string.settings_bind_wechat_title),
                        subtitle = null,
                        containerColor = Color(0xFF07C160),
                        onClick = NavigationAction(context, ScreenConfig.BindWechat)
                    )
                } else {
                    // 占位
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // 上部四个功能按钮
                FunctionButtonsSection(
                    onImportExport = onImportExport,
                    onBackup = onBackup,
                    onLocationMode = onLocationMode
                )

   
                
                // 中间按钮区域
                Spacer(modifier = Modifier.height(12.dp))
                // The cards list keeps its own navigation, and only onLab is passed through.
                FunctionCardsList(onLab = onLab)
                Spacer(modifier = Modifier.height(12.dp))
                // The help items take no parameters, because each one builds its own action from
                // the context.
                SimpleFunctionsList()
                
                Spacer(modifier = Modifier.height(20.dp))
                


                // The about item here runs the APP_ABOUT navigation passed in, while the other
                // items in that list are handled inside appAboutList.
                appAboutList(
                    onItemClick = NavigationAction(context, ScreenConfig.APP_ABOUT)
                )
                
                // 底部留白
                Spacer(modifier = Modifier.height(120.dp))
            }
            
            // 固定关闭按钮 - 在最外层，确保为最顶层
                    BottomCloseButton(
            text = stringResource(R.string.settings_btn_back_map),
            onClick = onBackClick,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)

        )
        }

}

/**
 * weight(1f) lets the text take the row's full remaining width, and the 12dp vertical padding sits
 * inside the clickable area.
 */
@Composable
fun SimpleFunctionItem(
    title: String,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 15.sp
        )
    }
}

/**
 * Maps each row's index to an action, so the order of the titles list must match the branches of
 * the when below.
 */
@Composable
fun SimpleFunctionsList() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The order of these titles fixes the index each row receives: guide is 0, FAQ is 1,
        // public account is 2 and contact is 3.
        val titles = listOf(
            stringResource(R.string.settings_menu_guide),
            stringResource(R.string.settings_menu_faq),
            stringResource(R.string.settings_menu_wechat_public),
            stringResource(R.string.settings_menu_contact)
        )
        // The action is chosen by i rather than by title, so reordering the titles without also
        // reordering the branches would link rows to the wrong actions.
        titles.forEachIndexed { i, title ->
            SimpleFunctionItem(
                title = title,
                onClick = {
                    when (i) {
                        // The launch runs in rememberCoroutineScope, so it is cancelled if this
                        // list leaves composition before it finishes.
                        0 -> scope.launch {
                            BrowserLauncher.open(context, "https://docs.example/guide", title)
                        }
                        1 -> scope.launch {
                            BrowserLauncher.open(context, "https://docs.example/faq", title)
                        }
                        2 -> {
                            // The copy runs synchronously on the click, before openWeChat is
                            // launched in the coroutine scope.
                            CopyTool(context, "开发者", "example_wechat").copyWechat()
                            scope.launch { openWeChat(context) }
                        }
                        // This branch calls extracted directly, without a coroutine.
                        3 -> CopyTool(context, "support@mail.example", "").extracted()
                    }
                }
            )
        }
    }
}

/**
 * Works like SimpleFunctionsList: each row's index picks its action, and only the last row
 * delegates to the caller.
 */
@Composable
fun appAboutList(onItemClick: () -> Unit) {
    val context = LocalContext.current
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(0.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val titles = listOf(
            stringResource(R.string.settings_language_title),
            stringResource(R.string.settings_menu_share),
            stringResource(R.string.settings_menu_about)
        )
        titles.forEachIndexed { i, title ->
            SimpleFunctionItem(
                title = title,
                onClick = {
                    when (i) {
                        // The navigation action is created and invoked at click time, whereas
                        // elsewhere a NavigationAction is passed directly as the handler.
                        0 -> NavigationAction(context, ScreenConfig.LanguageSettings).invoke()
                        1 -> {
                            // Copies the app's web address and then shows a confirmation toast.
                            copyToClipboard(context, "https://www.app-site.example/")
                            // The confirmation toast is shown only after copyToClipboard returns,
                            // with the short display duration.
                            Toast.makeText(context, "链接已复制到剪切板", Toast.LENGTH_SHORT).show()
                        }
                        // The about row runs whatever handler the caller passes in.
                        2 -> onItemClick()
                    }
                }
            )
        }
    }
}
