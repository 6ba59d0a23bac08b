/*
 * Draws a map overlay card that shows altitude and speed, and in its expanded form also the
 * coordinates and a reverse-geocoded address line. One two-page PagerState drives both the
 * collapsed 66×78 dp tile and the expanded card, so the chosen page survives toggling between
 * them. The start page and the initial expanded flag come from PrefsStore, and every page change
 * is written back there. Tapping the card flips a local expanded flag and reports the new value
 * through onExpandChanged, leaving any saving of that flag to the caller. While the card is
 * expanded and has a non-zero coordinate, a keyed effect looks up the address on the IO dispatcher
 * and feeds it back through two state variables, and AutoScaleText fits the small tile's labels by
 * shrinking their font size over repeated layout passes.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.res.Configuration
import android.location.Geocoder
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.prefs.PrefsStore
import theme.AppTheme
import java.util.Locale
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.flow.distinctUntilChanged
import theme.ThemeProvider

/**
 * Expansion, address text and the loading flag live in remember slots, so they reset when the card
 * leaves composition. A latitude or longitude of exactly 0.0 is treated as having no position, and
 * any negative speed renders the unknown-speed string. The initialExpanded default is read from
 * PrefsStore, but only the first composition uses it to seed isExpanded; passing a different value
 * later does not move the card.
 */
@Composable
fun MapCurrentStateInfoCard(
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(16.dp),
    themeConfig: AppTheme.ThemeConfig = AppTheme.getThemeConfig(),
    hazeState: HazeState? = null,
    initialExpanded: Boolean = PrefsStore.sharedInstance.isExpandMapCurrentStateInfoCard,
    onExpandChanged: ((Boolean) -> Unit)? = null,
    latitude: Double = 0.0,
    longitude: Double = 0.0,
    activityInfo: String? = null,
    altitude: Float = 0f,
    speed: Float = 0f,
) {
    // 展开状态
    var isExpanded by remember { mutableStateOf(initialExpanded) }

    // 获取当前页码（从 PrefsStore 读取默认页码）
    val currentPage by remember {
        // The stored index is clamped to the two valid pages, so a stored 5 opens page 1 and a
        // stored -1 opens page 0. This value is read once and only sets the pager's start page;
        // the live page is pagerState.currentPage.
        mutableIntStateOf(PrefsStore.sharedInstance.mapCurrentStateInfoCardPageIndex.coerceIn(0, 1))
    }

    // 创建 PagerState
    val pagerState = rememberPagerState(initialPage = currentPage, pageCount = { 2 })

    // 当页码变化时，保存到 PrefsStore
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page as soon as collection starts and then each time it
        // changes to a different value, so the first emission rewrites the page that was just
        // restored. The collector runs until the card leaves composition and the effect is
        // cancelled.
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                PrefsStore.sharedInstance.mapCurrentStateInfoCardPageIndex = page
            }
    }

    // 并行获取省市区和街道信息
    var addressText by remember { mutableStateOf("") }
    // 加载省市区街道状态
    var isLoadingAddress by remember { mutableStateOf(false) }
    // Captured here for the Geocoder below, which reads it later from the effect on an IO thread.
    val context = LocalContext.current

    // 获取省市区和街道信息
    LaunchedEffect(latitude, longitude, isExpanded) {
        // 只在展开模式下且坐标有效时获取
        if (isExpanded && latitude != 0.0 && longitude != 0.0) {
            // The effect restarts whenever latitude, longitude or isExpanded changes, cancelling
            // the previous run so its result is never assigned. Clearing the text first means a
            // failed lookup leaves the line blank rather than showing the address of the previous
            // position. Collapsing skips this branch, so addressText keeps its last value until
            // the next expanded lookup.
            isLoadingAddress = true
            addressText = ""

            // The finally block clears the loading flag on success, on failure and on cancellation
            // by a key change, so the loading line cannot stay on screen.
            try {
                // 并行获取地址信息
                addressText = withContext(Dispatchers.IO) {
                    // getFromLocation blocks while it resolves, which is why it runs under
                    // Dispatchers.IO. Any exception, for example an IOException from the platform
                    // service, becomes an empty string, and an empty string hides the address
                    // line.
                    try {
                        val geocoder = Geocoder(context, Locale.getDefault())
                        // Only the single best match is requested; a null or empty list also
                        // yields an empty string.
                        val list = geocoder.getFromLocation(latitude, longitude, 1)

                        if (!list.isNullOrEmpty()) {
                            // The parts are concatenated without separators, and missing parts
                            // drop out: country A, locality B, no subLocality and thoroughfare C
                            // give the text ABC.
                            val address = list[0]
                            val countryName = address.countryName ?: ""
                            // locality is tried first and adminArea is only a fallback, so a
                            // result that has both shows the locality and omits the administrative
                            // area.
                            val adminArea = address.locality ?: address.adminArea ?: "" // 省市
                            val subLocality = address.subLocality ?: "" // 区县
                            val thoroughfare = address.thoroughfare ?: "" // 街道

                            "${if (countryName.isNotEmpty()) countryName else ""}${
                                if (adminArea.isNotEmpty()) adminArea else ""
                            }${if (subLocality.isNotEmpty()) subLocality else ""}${
                                if (thoroughfare.isNotEmpty()) thoroughfare else ""
                            }"
                        } else {
                            ""
                        }
                    } catch (_: Exception) {
                        ""
                    }
                }
            } finally {
                isLoadingAddress = false
            }
        }
    }

    // Modifier order matters here. Size is fixed first, then the shadow and the blur or
    // translucent background are drawn in the same shape, and animateContentSize animates the size
    // jump between the two modes. clickable comes before padding, so taps on the padded edge also
    // toggle the card, and padding last only insets the content.
    Box(
        modifier = modifier
            .then(
                if (isExpanded) {
                    // 展开模式：尺寸由内容决定，支持多行显示
                    val configuration = LocalConfiguration.current
                    // Landscape, or a smallest width of 600 dp and above, caps the expanded card
                    // at 320 dp; a portrait phone lets it span the full width the parent allows.
                    val isTablet = configuration.smallestScreenWidthDp >= 600 // 平板判断阈值
                    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    val needLimitWidth = isLandscape || isTablet

                    Modifier
                        .then(if (needLimitWidth) Modifier.widthIn(max = 320.dp) else Modifier.fillMaxWidth())
                        .wrapContentHeight() // 高度由内容决定
                } else {
                    // 非展开模式：固定尺寸
                    Modifier.size(66.dp, 78.dp)
                }
            )
            // 应用阴影效果
            .shadow(
                elevation = 4.dp,
                shape = shape,
                spotColor = themeConfig.shadowColor.copy(alpha = 0.5f)
            )
            .then(
                // 应用高斯模糊
                if (hazeState != null) {
                    // Only one of the two branches is applied, so the 0.8-alpha background is
                    // never stacked under the blur.
                    Modifier.mapBlurEffect(
                        hazeState = hazeState
                    )
                } else {
                    // 无hazeState时使用兼容方案
                    Modifier.background(
                        color = themeConfig.backgroundColor.copy(alpha = 0.8f),
                        shape = shape
                    )
                }
            )
            // 添加动画效果
            .animateContentSize(
                animationSpec = spring(
                    // Medium damping - 平和的弹性收缩
                    dampingRatio = 0.5f,
                    // Medium-low stiffness - 慢速收缩
                    stiffness = 400f,
                )
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(
                    color = (if (themeConfig.isLightTheme) Color.Black else Color.White).copy(alpha = 0.1f)
                ),
                onClick = {
                    isExpanded = !isExpanded
                    onExpandChanged?.invoke(isExpanded)
                }
            )
            .padding(
                horizontal = if (isExpanded) 12.dp else 6.dp,
                vertical = if (isExpanded) 12.dp else 8.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // In the collapsed tile, fillMaxWidth leaves 66 − 2×6 = 54 dp for content, and the height
        // left is 78 − 2×8 = 62 dp.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The expanded branch stacks the coordinates, the pager, the address line and the
            // dots, while the collapsed branch shows only the pager and its dots.
            if (isExpanded) {
                // 展开模式：显示所有指标和坐标信息
                if (latitude != 0.0 && longitude != 0.0) {
                    // Hidden when either coordinate is exactly 0.0, the same test that gates the
                    // address lookup; the format string comes from resources and receives latitude
                    // first, then longitude.
                    Text(
                        text = String.format(
                            stringResource(R.string.map_state_coordinate),
                            latitude,
                            longitude
                        ),
                        style = TextStyle(
                            fontSize = 13.sp,
                            color = themeConfig.secondaryTextColor
                        ),
                        modifier = Modifier.padding(top = 2.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                // Shares pagerState with the collapsed pager, so a swipe here moves both sets of
                // dots and changes the page saved to PrefsStore.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                ) { pageIndex ->
                    when (pageIndex) {
                        // Page 0 holds altitude alone at 36 sp. String.format uses the default
                        // locale, so 123.456 shows as 123.46, or with a comma as the decimal mark
                        // in locales that use one.
                        0 -> {
                            // 第一页：单独显示海拔大号字体
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = String.format("%.2f", altitude),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 10.dp),
                                    style = TextStyle(
                                        fontSize = 36.sp,
                                        color = AppTheme.ThemeColors.primaryColor,
                                        textAlign = TextAlign.Center,
                                        fontWeight = FontWeight.Medium,
                                    ),
                                    overflow = TextOverflow.Visible,
                                    maxLines = 1
                                )

                                // 海拔标签
                                Text(
                                    text = stringResource(R.string.map_altitude),
                                    style = TextStyle(
                                        fontSize = 12.sp,
                                        color = themeConfig.secondaryTextColor
                                    ),
                                    maxLines = 1
                                )
                            }
                        }

                        1 -> {
                            // 第二页：单独显示实时速度大号字体
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // Negative speed counts as unknown. Otherwise the value is scaled
                                // by 3.6 and rounded to two places, so 2.5 shows as 9.00 and 0
                                // shows as 0.00.
                                Text(
                                    text = if (speed >= 0) String.format("%.2f", speed * 3.6) else
                                        stringResource(R.string.map_speed_unknown),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 10.dp),
                                    style = TextStyle(
                                        fontSize = 36.sp,
                                        color = AppTheme.ThemeColors.primaryColor,
                                        textAlign = TextAlign.Center,
                                        fontWeight = FontWeight.Medium,
                                    ),
                                    overflow = TextOverflow.Visible,
                                    maxLines = 1
                                )

                                // 速度标签
                                Text(
                                    text = stringResource(R.string.map_speed) + stringResource(R.string.map_speed_unit),
                                    style = TextStyle(
                                        fontSize = 12.sp,
                                        color = themeConfig.secondaryTextColor
                                    ),
                                    maxLines = 1
                                )
                            }
                        }

                        else -> {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 4.dp, bottom = 6.dp),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = String.format("%.2f", altitude),
                                        style = TextStyle(
                                            fontSize = 24.sp,
                                            color = AppTheme.ThemeColors.primaryColor,
                                            textAlign = TextAlign.Center,
                                            fontWeight = FontWeight.Medium,
                                        ),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = stringResource(R.string.map_altitude),
                                        style = TextStyle(
                                            fontSize = 12.sp,
                                            color = themeConfig.secondaryTextColor
                                        ),
                                        maxLines = 1
                                    )
                                }

                                // 分隔线
                                Box(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(30.dp)
                                        .background(themeConfig.secondaryTextColor.copy(alpha = 0.25f))
                                )

                                Column(
                                    modifier = Modifier.weight(1f),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // 速度数值
                                    Text(
                                        text = if (speed >= 0) String.format("%.2f", speed * 3.6)
                                        else stringResource(R.string.map_speed_unknown),
                                        style = TextStyle(
                                            fontSize = 24.sp,
                                            color = AppTheme.ThemeColors.primaryColor,
                                            textAlign = TextAlign.Center,
                                            fontWeight = FontWeight.Medium,
                                        ),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )

                                    // 速度标签
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = stringResource(R.string.map_speed) + stringResource(R.string.map_speed_unit),
                                        style = TextStyle(
                                            fontSize = 12.sp,
                                            color = themeConfig.secondaryTextColor
                                        ),
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                }
                // The address line appears only with a non-zero position. It shows the loading
                // string while the lookup runs, then the result; an empty result shows nothing, so
                // the card gets shorter again through animateContentSize.
                if (latitude != 0.0 && longitude != 0.0) {
                    if (isLoadingAddress) {
                        Text(
                            text = stringResource(R.string.map_state_loading_address),
                            style = TextStyle(
                                fontSize = 11.sp,
                                color = themeConfig.secondaryTextColor
                            ),
                            modifier = Modifier.padding(top = 6.dp),
                            maxLines = 1
                        )
                    } else if (addressText.isNotEmpty()) {
                        Text(
                            text = addressText,
                            style = TextStyle(
                                fontSize = 11.sp,
                                color = themeConfig.secondaryTextColor
                            ),
                            modifier = Modifier.padding(top = 6.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

                Spacer(Modifier.height(8.dp))
                // 底部指示点 - 在展开模式下显示
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // One dot per page, which means two dots here. The selected dot widens from 5
                    // dp to 14 dp on a spring and changes to the primary colour over 200 ms, and a
                    // 4 dp spacer goes between dots but not after the last one.
                    for (i in 0 until pagerState.pageCount) {
                        val isSelected = pagerState.currentPage == i
                        val width = animateDpAsState(
                            targetValue = if (isSelected) 14.dp else 5.dp,
                            animationSpec = spring(
                                stiffness = 400f
                            ),
                            label = "indicatorWidth"
                        ).value

                        // 动画颜色过渡
                        val color = animateColorAsState(
                            targetValue = if (isSelected) AppTheme.ThemeColors.primaryColor else themeConfig.secondaryTextColor.copy(
                                alpha = 0.35f
                            ),
                            animationSpec = tween(200),
                            label = "indicatorColor"
                        )

                        // The 2.5 dp corner radius is half the 5 dp height, which rounds each dot
                        // into a pill.
                        Box(
                            modifier = Modifier
                                .height(5.dp)
                                .width(width)
                                .background(color.value, RoundedCornerShape(2.5.dp))
                        )
                        if (i < pagerState.pageCount - 1) {
                            Spacer(modifier = Modifier.width(4.dp))
                        }
                    }
                }
            } else {
                // 非展开模式：传递 pagerState 到底部 Row 来显示切换动画
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                ) { pageIndex ->
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // 标签
                        AutoScaleText(
                            text = when (pageIndex) {
                                // The label can shrink from 8 sp down to 5 sp to fit the 54 dp
                                // tile; page 0 labels altitude and page 1 labels speed.
                                0 -> stringResource(R.string.map_altitude)
                                1 -> stringResource(R.string.map_speed)
                                else -> "海拔/速度"
                            },
                            style = TextStyle(
                                fontSize = 8.sp,
                                color = themeConfig.secondaryTextColor
                            ),
                            minFontSize = 5.sp,
                            maxFontSize = 8.sp
                        )

                        // 数值
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The value box takes weight(1f), which is the height left under the
                            // label, and centres the value in it.
                            when (pageIndex) {
                                0 -> {
                                    // Altitude fits between 14 sp and 8 sp. Because AutoScaleText
                                    // is keyed on its text, each new formatted altitude starts
                                    // again at 14 sp and stays undrawn until it is measured to
                                    // fit.
                                    AutoScaleText(
                                        text = String.format("%.2f", altitude),
                                        style = TextStyle(
                                            color = AppTheme.ThemeColors.primaryColor,
                                            textAlign = TextAlign.Center
                                        ),
                                        maxFontSize = 14.sp,
                                        minFontSize = 8.sp
                                    )
                                }

                                1 -> {
                                    // Same rule as the expanded page: a negative speed shows the
                                    // unknown string, and anything else is scaled by 3.6 and shown
                                    // with two decimals.
                                    AutoScaleText(
                                        text = if (speed >= 0) String.format("%.2f", speed * 3.6) else
                                            stringResource(R.string.map_speed_unknown),
                                        style = TextStyle(
                                            color = AppTheme.ThemeColors.primaryColor,
                                            textAlign = TextAlign.Center
                                        ),
                                        maxFontSize = 14.sp,
                                        minFontSize = 8.sp
                                    )
                                }

                                else -> {
                                    Column(
                                        modifier = Modifier
                                            .wrapContentSize()
                                            .padding(bottom = 3.dp),
                                        verticalArrangement = Arrangement.Center,
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        AutoScaleText(
                                            text = String.format("%.1fm", altitude),
                                            style = TextStyle(
                                                color = AppTheme.ThemeColors.primaryColor,
                                                textAlign = TextAlign.Center,
                                                fontWeight = FontWeight.Medium,
                                            ),
                                            maxFontSize = 10.sp,
                                            minFontSize = 5.sp
                                        )

                                        Spacer(modifier = Modifier.height(1.dp))

                                        AutoScaleText(
                                            text = if (speed >= 0) String.format(
                                                "%.1fk/h",
                                                speed * 3.6
                                            ) else stringResource(R.string.map_speed_unknown),
                                            style = TextStyle(
                                                color = AppTheme.ThemeColors.primaryColor,
                                                textAlign = TextAlign.Center,
                                                fontWeight = FontWeight.Medium,
                                            ),
                                            maxFontSize = 10.sp,
                                            minFontSize = 5.sp
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // 底部指示点 - 非展开模式
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Collapsed dots use the same scheme at a smaller scale: 4 dp tall, 10 dp wide
                    // when selected against 4 dp when idle, with 3 dp gaps and a 2 dp radius that
                    // is half the height. Their animation labels differ from the expanded ones
                    // only for tooling.
                    for (i in 0 until pagerState.pageCount) {
                        val isSelected = pagerState.currentPage == i
                        val width = animateDpAsState(
                            targetValue = if (isSelected) 10.dp else 4.dp,
                            animationSpec = spring(
                                stiffness = 400f
                            ),
                            label = "indicatorWidthCollapsed"
                        ).value

                        // 动画颜色过渡
                        val color = animateColorAsState(
                            targetValue = if (isSelected) AppTheme.ThemeColors.primaryColor else themeConfig.secondaryTextColor.copy(
                                alpha = 0.35f
                            ),
                            animationSpec = tween(200),
                            label = "indicatorColorCollapsed"
                        )

                        Box(
                            modifier = Modifier
                                .height(4.dp)
                                .width(width)
                                .background(color.value, RoundedCornerShape(2.dp))
                        )
                        if (i < pagerState.pageCount - 1) {
                            Spacer(modifier = Modifier.width(3.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Single-line text that shrinks its font size by [step] until it fits,
 * staying hidden until the final size is found.
 */
@Composable
fun AutoScaleText(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    minFontSize: TextUnit,
    maxFontSize: TextUnit,
    step: TextUnit = 0.5.sp
) {
    // Both states are keyed on text and maxFontSize, so a new string or a new ceiling starts again
    // at the largest size and hides the text until it fits. minFontSize and step are not keys, so
    // changing only those keeps the current size.
    var fontSize by remember(text, maxFontSize) { mutableStateOf(maxFontSize) }
    var readyToDraw by remember(text, maxFontSize) { mutableStateOf(false) }
    // Each size change recomposes the Text, the new layout calls onTextLayout again, and the loop
    // ends when the text fits or the next step would go below the minimum. With a maximum of 14
    // sp, a minimum of 8 sp and a step of 0.5 sp, that is at most 12 shrinks. drawWithContent
    // skips drawing until then, but the Text still takes up its measured space.
    Text(
        text = text,
        modifier = modifier.drawWithContent { if (readyToDraw) drawContent() },
        style = style.copy(fontSize = fontSize),
        maxLines = 1,
        softWrap = false,
        onTextLayout = { result ->
            if (result.didOverflowWidth && fontSize.value - step.value >= minFontSize.value) {
                // The test compares raw values and ignores the units. With the sp arguments every
                // caller here passes, 8.5 − 0.5 = 8.0 still passes the >= test, so the minimum
                // itself can be reached.
                fontSize = (fontSize.value - step.value).sp
            } else {
                // Set when the text fits, or when no smaller step is allowed; in the second case
                // the text stays at the minimum and is cut off by the Text's default clip
                // overflow. The size never grows back until a key changes, so a later, wider
                // layout keeps the shrunk size.
                readyToDraw = true
            }
        }
    )
}
