/*
 * Draws a fixed-height member card showing one of two layouts, each with lifetime track statistics
 * underneath. For a signed-in user it shows an avatar, nickname and VIP status; for a guest it
 * shows either a login button or the guest VIP expiry. MemberInfoCard observes the login state
 * from UserManager, starts one stats load into four shared mutable states, and passes their
 * current values down to LoggedInContent or NotLoggedInContent. Both content composables are
 * BoxScope extensions so they can pin their parts to corners of the card, and both render the
 * three numbers through StatItem. The two layouts repeat the same expiry countdown rules, so a
 * change to one usually needs the same change in the other.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.model.LoginState
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.UserModel
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import theme.CardBackground

/**
 * 会员信息卡片组件
 * 显示用户头像、昵称或登录按钮，以及运动统计数据
 */
@Composable
fun MemberInfoCard(refreshKey: Int) {
    // The context serves both the UserManager singleton lookup and the MemberInfoCardActions calls
    // below.
    val context: Context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // remember keeps the same manager instance across recompositions instead of calling
    // getInstance on every pass.
    val userManager = remember { UserManager.getInstance(context) }
    
    // 当前登录用户
    val loginState by userManager.loginStateSource.collectAsState()
    // Any login state that is not LoggedIn yields null here and selects the guest layout below.
    val currentUser = (loginState as? LoginState.LoggedIn)?.user
    
    // 统计数据状态
    val totalTracksState = remember { mutableStateOf(0L) }
    val totalDistanceState = remember { mutableStateOf(0.0) }
    val totalDurationState = remember { mutableStateOf(0L) }
    val isLoadingStatsState = remember { mutableStateOf(true) }
    // The raw MutableState holders are kept so the loader can write into them, while these
    // delegated reads subscribe the card so that each write triggers recomposition with the new
    // numbers. isLoadingStats starts true, so placeholders show until something sets it to false.
    val totalTracks by totalTracksState
    val totalDistance by totalDistanceState
    val totalDuration by totalDurationState
    val isLoadingStats by isLoadingStatsState
    
    // 登出确认对话框状态
    var showLogoutDialog by remember { mutableStateOf(false) }
    
    // 加载统计数据
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this block once per entry into composition, so a new
        // refreshKey does not reload the statistics; only the guest VIP fields react to it. The
        // duration state is passed as totalDays and is later shown with a day unit.
        coroutineScope.loadLifetimeStats(
            context = context,
            totalTrackPoints = totalTracksState,
            totalDistance = totalDistanceState,
            totalDays = totalDurationState,
            isLoading = isLoadingStatsState
        )
    }
    
    // 固定高度的会员卡片
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(88.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground)
    ) {
        // The Box fills the whole card so the content composables can align children to TopEnd and
        // CenterStart within the full 88 dp height.
        Box(modifier = Modifier.fillMaxSize()) {
            val user = currentUser
            if (user != null) {
                // 已登录状态（设置页面只显示头像、昵称、会员状态，不显示邮箱）
                LoggedInContent(
                    model = user,
                    totalTracks = totalTracks,
                    totalDistance = totalDistance,
                    totalDuration = totalDuration,
                    loading = isLoadingStats,
                    onHeaderClick = { showLogoutDialog = true },
                    onVipClick = { MemberInfoCardActions.openVipSubscription(context) }
                )
            } else {
                // 未登录状态
                NotLoggedInContent(
                    totalTracks = totalTracks,
                    totalDistance = totalDistance,
                    totalDuration = totalDuration,
                    loading = isLoadingStats,
                    refreshKey = refreshKey,
                    onVipClick = { MemberInfoCardActions.openVipSubscription(context) }
                )
            }
        }
    }
    
    // 登出确认对话框
    if (showLogoutDialog) {
        // The dialog exists only while showLogoutDialog is true, and dismissing or cancelling just
        // resets the flag. Confirming resets the flag first and then calls clearSession, after
        // which the layout follows whatever state loginStateSource emits next.
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    UserManager.getInstance(context).clearSession()
                }) {
                    Text(text = stringResource(R.string.logout))
                }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) {
                    Text(text = stringResource(R.string.cancel))
                }
            },
            title = {
                Text(text = stringResource(R.string.logout))
            },
            text = {
                Text(text = stringResource(R.string.logout_confirm_message))
            }
        )
    }
}

/**
 * Guest layout: the top-end corner shows either the guest VIP expiry (tappable, calling
 * onVipClick) or a login/register button, and the centre-start area shows a title and the three
 * statistics. Its VIP values come from GuestMembershipManager rather than a user model, cached in
 * remember blocks keyed by refreshKey.
 */
@Composable
fun BoxScope.NotLoggedInContent(
    totalTracks: Long,
    totalDistance: Double,
    totalDuration: Long,
    loading: Boolean,
    refreshKey: Int,
    onVipClick: () -> Unit
) {
    val context = LocalContext.current
    val vipManager = remember { GuestMembershipManager.getInstance(context) }
    // refreshKey 变化时重新读取会员状态
    val isVip = remember(refreshKey) { vipManager.isVip() }
    // The stored expiry is compared with System.currentTimeMillis, so it is epoch milliseconds,
    // with 0L when the key is absent. With isVip true and 0 stored, the countdown below lands in
    // the expired branch.
    val vipExpireTime = remember(refreshKey) { vipManager.prefs.getLong("vip_expire_time", 0L) }

    if (isVip) {
        // 右上角显示会员到期信息
        Column(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(12.dp)
                .clickable { onVipClick() },
            horizontalAlignment = Alignment.End
        ) {
            Spacer(modifier = Modifier.height(12.dp))

            // Formatting uses the default locale and time zone, so the date shown is the local
            // calendar day of the expiry.
            val vipExpireDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(vipExpireTime))
            val isVipExpired = vipExpireTime <= System.currentTimeMillis()
            // The millisecond difference is divided by 86,400,000 (one day) with integer division,
            // which truncates toward zero. 30 hours left gives 1 and 5 hours left gives 0, but 5
            // hours past also gives 0, which is why the next check also requires !isVipExpired.
            // Two days past gives -2, which falls through to the expired branch.
            val daysLeft = ((vipExpireTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)).toInt()

            // Less than a full day remains, so the expiry is later today or tomorrow, and
            // comparing only the two-digit day of month tells which. E.g. now 22:00 on the 14th
            // with expiry 03:00: "15" differs from "14", so the tomorrow format is shown with
            // "03:00".
            if (daysLeft == 0 && !isVipExpired) {
                val dayFormatter = SimpleDateFormat("dd", Locale.getDefault())
                val vipExpireDay = dayFormatter.format(Date(vipExpireTime))
                val todayDay = dayFormatter.format(Date(System.currentTimeMillis()))
                val expireTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(vipExpireTime))

                if (vipExpireDay == todayDay) {
                    // 今天到期，显示今日 HH:mm
                    Text(
                        text = stringResource(R.string.vip_expire_today_format, expireTime),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                } else {
                    // 明天到期，显示明日 HH:mm
                    Text(
                        text = stringResource(R.string.vip_expire_tomorrow_format, expireTime),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            } else if (daysLeft in 1..3) {
                // 3天以内到期，显示具体天数
                Text(
                    text = stringResource(R.string.vip_expire_days_format, daysLeft),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            } else if (isVipExpired) {
                // 字体缩放最大限制为 1.2
                val originalDensity = LocalDensity.current
                // When the system font scale exceeds 1.2, a new Density keeps the same pixel
                // density but uses fontScale 1.2. For example 1.5 becomes 1.2, so 10.sp renders
                // like 12 dp instead of 15 dp, while scales at or below 1.2 pass through
                // unchanged.
                val clampedDensity = if (originalDensity.fontScale > 1.2f) Density(originalDensity.density, 1.2f) else originalDensity
                // The override reaches only the composables inside this block; siblings outside
                // keep the original density.
                CompositionLocalProvider(LocalDensity provides clampedDensity) {
                    Text(
                        text = stringResource(R.string.label_vip_expired),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            } else {
                // 正常显示完整日期
                Text(
                    text = stringResource(R.string.vip_expire_date_format, vipExpireDate),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    } else {
        // 右上角登录按钮
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // This button is composed only in the non-VIP branch, and tapping it hands the context
            // to openLoginActivity.
            Button(
                onClick = { MemberInfoCardActions.openLoginActivity(context) },
                modifier = Modifier.height(32.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isVip) Color(0xFFFFD700) else Color.White.copy(alpha = 0.2f),
                    contentColor = if (isVip) Color.Black else Color.White
                ),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
            ) {
                Text(
                    text = stringResource(R.string.login_register),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }

    // The 120 dp end padding keeps the right side of the card for the top-end column or button, so
    // the title and statistics do not run under it.
    Column(
        modifier = Modifier
            .align(Alignment.CenterStart)
            .padding(start = 16.dp, end = 120.dp)
    ) {
        // 字体缩放最大限制为 1.2
        val originalDensity = LocalDensity.current
        val clampedDensity = if (originalDensity.fontScale > 1.2f) Density(originalDensity.density, 1.2f) else originalDensity
        // The title gets the same capped font scale and reads label_vip for guest VIPs and the
        // login/register text otherwise.
        CompositionLocalProvider(LocalDensity provides clampedDensity) {
            Text(
                text = if (isVip) stringResource(R.string.label_vip) else stringResource(R.string.login_register),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }

        Spacer(modifier = Modifier.height(6.dp))

        // 统计数据区域
        Row(
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // 累计运动轨迹 + 累计运动天数 + 累计轨迹距离
            if (loading) {
                // While loading, each statistic shows "--" with its unit, keeping all three slots
                // and their units in place.
                StatItem(stringResource(R.string.stats_label_total_tracks), "--", "")
                StatItem(stringResource(R.string.stats_label_total_duration), "--", stringResource(R.string.unit_day))
                StatItem(stringResource(R.string.stats_label_total_distance), "--", stringResource(R.string.unit_km_lower))
            } else {
                // Grouping follows the default locale, e.g. 12345 becomes "12,345" in English
                // locales.
                val numberFmt = NumberFormat.getNumberInstance(Locale.getDefault())
                // 总距离转千米并保留2位小数
                val formattedDistance = String.format("%.2f", totalDistance / 1000)
                StatItem(
                    label = stringResource(R.string.stats_label_total_tracks),
                    value = numberFmt.format(totalTracks),                  // 千分位显示整数
                    unit = ""
                )
                // The day count is printed with toString, so unlike the track count it gets no
                // grouping separators.
                StatItem(
                    label = stringResource(R.string.stats_label_total_duration),
                    value = totalDuration.toString(),
                    unit = stringResource(R.string.unit_day)
                )
                StatItem(
                    label = stringResource(R.string.stats_label_total_distance),
                    value = formattedDistance,
                    unit = stringResource(R.string.unit_km_lower)
                )
            }
        }
    }
}

/**
 * Signed-in layout: a tappable top-end VIP status column calls onVipClick, and a tappable avatar,
 * nickname and statistics block calls onHeaderClick, which MemberInfoCard uses to open the logout
 * dialog. The countdown rules match the guest layout but read isVip and vipExpireTime from the
 * model, and a full countdown is shown only when both isVip is true and the expiry is positive.
 */
@Composable
fun BoxScope.LoggedInContent(
    model: UserModel,
    totalTracks: Long,
    totalDistance: Double,
    totalDuration: Long,
    loading: Boolean,
    onHeaderClick: () -> Unit,
    onVipClick: () -> Unit
) {
    // 右上角显示会员到期信息
    Column(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(12.dp)
            .clickable { onVipClick() },
        horizontalAlignment = Alignment.End // 右对齐
    ) {
        // 如果用户是VIP且到期时间大于0，显示到期日期
        if (model.isVip && model.vipExpireTime > 0) {
            Spacer(modifier = Modifier.height(12.dp)) // 将时间标签往下移

            val vipExpireDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(model.vipExpireTime))
            val isVipExpired = model.vipExpireTime <= System.currentTimeMillis()
            // This is the same truncating day count as the guest layout: an expiry 3 days 2 hours
            // away gives 3 and the days format, while 4 days away gives 4 and falls to the full
            // date branch.
            val daysLeft = ((model.vipExpireTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)).toInt()
            
            if (daysLeft == 0 && !isVipExpired) {
                val dayFormatter = SimpleDateFormat("dd", Locale.getDefault())
                val vipExpireDay = dayFormatter.format(Date(model.vipExpireTime))
                val todayDay = dayFormatter.format(Date(System.currentTimeMillis()))
                val timeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
                val expireTime = timeFormatter.format(Date(model.vipExpireTime))

                if (vipExpireDay == todayDay) {
                    // 今天到期，显示今日 HH:mm
                    Text(
                        text = stringResource(R.string.vip_expire_today_format, expireTime),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                } else {
                    // 明天到期，显示明日 HH:mm
                    Text(
                        text = stringResource(R.string.vip_expire_tomorrow_format, expireTime),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            } else if (daysLeft in 1..3) {
                // 1-3天到期，显示"Day 天后到期"
                Text(
                    text = stringResource(R.string.vip_expire_days_format, daysLeft),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            } else if (isVipExpired) {
                // 字体缩放最大限制为 1.2
                val originalDensity = LocalDensity.current
                val clampedDensity = if (originalDensity.fontScale > 1.2f) Density(originalDensity.density, 1.2f) else originalDensity
                CompositionLocalProvider(LocalDensity provides clampedDensity) {
                    // 已过期，不显示具体时间
                    Text(
                        text = stringResource(R.string.label_vip_expired),
                        color = Color.White.copy(alpha = 0.6f),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            } else {
                // 正常显示日期格式
                Text(
                    text = stringResource(R.string.vip_expire_date_format, vipExpireDate),
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        } else {
            // 如果用户不是VIP或者从未开通过VIP，也显示状态
            val isVipExpired = model.vipExpireTime <= System.currentTimeMillis()
            // 获取当前Density并设置一个最大限制的fontScale（1.2f为最大限制）
            val originalDensity = LocalDensity.current
            // This branch covers users who are not VIP or have no expiry. A vipExpireTime of 0
            // shows label_vip, while a positive expiry already in the past shows the expired
            // label, e.g. for a lapsed member whose isVip is false.
            val clampedDensity = if (originalDensity.fontScale > 1.2f) Density(originalDensity.density, 1.2f) else originalDensity
            CompositionLocalProvider(LocalDensity provides clampedDensity) {
                Text(
                    text = if (isVipExpired && model.vipExpireTime > 0) stringResource(R.string.label_vip_expired) else stringResource(R.string.label_vip),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Normal
                )
            }
        }
    }

    Row(
        modifier = Modifier
            .align(Alignment.CenterStart)
            .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this column of avatar, nickname and statistics calls onHeaderClick; the status
        // column at the top end handles its own clicks.
        Column(
            modifier = Modifier.clickable { onHeaderClick() }
        ) {
            // 头像和昵称部分
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // 头像显示昵称首字
                    Text(
                        text = model.nickname.take(1),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = model.nickname,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )

                // VIP标签
                if (model.isVip && model.vipExpireTime > 0) {
                    Spacer(modifier = Modifier.width(4.dp))
                    // The badge appears only for VIP users with a positive expiry, and its text
                    // switches to the expired label once that time is reached while isVip is still
                    // true.
                    Text(
                        text = if(model.vipExpireTime <= System.currentTimeMillis()){stringResource(R.string.label_vip_expired)} else{ stringResource(R.string.label_vip) },
                        modifier = Modifier
                            .background(
                                color = if (model.isVip) Color(0xFFFFD700) else Color.White.copy(alpha = 0.2f),
                                shape = RoundedCornerShape(12.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = if (model.isVip) Color(0xFF000000) else Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            Spacer(modifier = Modifier.height(6.dp))

            // 统计数据区域
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 累计运动轨迹 + 累计运动天数 + 累计轨迹距离
                if (loading) {
                    StatItem(stringResource(R.string.stats_label_total_tracks), "--", "")
                    StatItem(stringResource(R.string.stats_label_total_duration), "--", stringResource(R.string.unit_day))
                    StatItem(stringResource(R.string.stats_label_total_distance), "--", stringResource(R.string.unit_km_lower))
                } else {
                    // Formatting matches the guest layout: a grouped track count, kilometres with
                    // two decimals and a raw day count.
                    val numberFmt = NumberFormat.getNumberInstance(Locale.getDefault())
                    // 总距离转千米并保留2位小数
                    val formattedDistance = String.format("%.2f", totalDistance / 1000)
                    StatItem(
                        label = stringResource(R.string.stats_label_total_tracks),
                        value = numberFmt.format(totalTracks),                  // 千分位显示整数
                        unit = ""
                    )
                    StatItem(
                        label = stringResource(R.string.stats_label_total_duration),
                        value = totalDuration.toString(),
                        unit = stringResource(R.string.unit_day)
                    )
                    StatItem(
                        label = stringResource(R.string.stats_label_total_distance),
                        value = formattedDistance,
                        unit = stringResource(R.string.unit_km_lower)
                    )
                }
            }
        }
    }
}

/**
 * Stacks a bold value with an optional smaller unit over a dimmer label, all under a font scale
 * capped at 1.2; an empty unit string omits the unit text, which the track count relies on.
 */
@Composable
fun StatItem(label: String, value: String, unit: String) {
    // 字体缩放最大限制为 1.2
    val originalDensity = LocalDensity.current
    val clampedDensity = if (originalDensity.fontScale > 1.2f) Density(originalDensity.density, 1.2f) else originalDensity
    CompositionLocalProvider(LocalDensity provides clampedDensity) {
        Column {
            // Bottom alignment lines up the lower edge of the 10 sp unit with the 16 sp value
            // beside it.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    text = value,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                if (unit.isNotEmpty()) {
                    Text(
                        text = unit,
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 10.sp
                    )
                }
            }
            Text(
                text = label,
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 10.sp
            )
        }
    }
}
