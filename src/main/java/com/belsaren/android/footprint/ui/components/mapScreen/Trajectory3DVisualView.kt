/*
 * Renders two themed toggle badges (place names, light/dark mode), an interactive 3D trajectory
 * view, and the canvas drawing of stay-point labels on that view. Each badge is a padded capsule
 * when expanded or a fixed 26dp circle when collapsed; a tap plays haptic feedback and then calls
 * the caller's onToggle. The trajectory view turns raw step records into a down-sampled point list
 * with filled-in, smoothed altitudes, then derives altitude extremes from that list. It keeps
 * pitch, yaw and zoom as gesture-driven state and passes everything positionally to
 * Trajectory3DVisualViewContent. drawStayPointAnnotations takes already-projected vertices and
 * filters, de-duplicates and caps stay points before drawing up to six pill labels.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.prefs.AppPrefs
import kotlinx.coroutines.launch
import theme.AppTheme
import theme.ThemeConfig

/**
 * 地名显示/隐藏切换徽章
 * - 展开态：胶囊（图标 + 文字）
 * - 收缩态：圆形 icon-only（点亮/变暗反映开关状态）
 * - 深色模式适配
 */
@Composable
internal fun PlaceNamesToggleBadge(
    namesShown: Boolean,
    isDark: Boolean,
    onToggle: () -> Unit,
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    // Read once during composition, because a composition local cannot be read inside the click
    // lambda; the lambda captures this value.
    val haptic = LocalHapticFeedback.current
    // 背景
    val bgColor = when {
        // The off state uses half the alpha of the on state (dark: 0.12 vs 0.06), so a
        // hidden-names badge looks dimmed rather than changing hue.
        isDark -> Color.White.copy(alpha = if (namesShown) 0.12f else 0.06f)
        else -> Color(0xFF0F172A).copy(alpha = if (namesShown) 0.08f else 0.04f)
    }
    // 边框
    val borderColor = when {
        isDark -> Color.White.copy(alpha = if (namesShown) 0.22f else 0.12f)
        else -> Color(0xFF0F172A).copy(alpha = if (namesShown) 0.16f else 0.08f)
    }
    // 图标
    val itemTint = when {
        // namesShown is tested first, so the blue highlight applies in both themes and isDark only
        // matters when names are hidden.
        namesShown -> Color(0xFF38BDF8)  // 开启态统一蓝色高亮（深浅模式通用）
        isDark -> Color.White.copy(alpha = 0.35f)
        else -> Color(0xFF94A3B8)
    }
    // 文字
    val textColor = when {
        namesShown -> if (isDark) Color.White.copy(alpha = 0.92f) else Color(0xFF1E293B)
        isDark -> Color.White.copy(alpha = 0.45f)
        else -> Color(0xFF94A3B8)
    }
    // One shape value feeds both clip and border in each branch, so the fill and the 1dp outline
    // always share the same outline.
    val shape = if (expanded) RoundedCornerShape(13.dp) else CircleShape
    if (expanded) {
        // clickable comes before padding, so the 8dp/4dp padded area is part of the tap target,
        // not just the icon and text.
        Box(
            modifier = modifier
                .clip(shape)
                .background(bgColor)
                .border(1.dp, borderColor, shape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onToggle()
                    },
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // The content description and the visible label come from different resource
                // pairs, both chosen by namesShown.
                Icon(
                    imageVector = Icons.Default.LocationOn,
                    contentDescription = stringResource(
                        if (namesShown) R.string.place_names_hide_desc else R.string.place_names_show_desc,
                    ),
                    modifier = Modifier.size(13.dp),
                    tint = itemTint,
                )
                Spacer(modifier = Modifier.width(3.dp))
                Text(
                    text = stringResource(
                        if (namesShown) R.string.place_names_show else R.string.place_names_hide,
                    ),
                    color = textColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    } else {
        // requiredSize ignores incoming constraints, so the collapsed badge stays an exact 26dp
        // circle wherever it is placed; there is no padding, and the icon grows to 14dp.
        Box(
            modifier = modifier
                .requiredSize(26.dp)
                .clip(shape)
                .background(bgColor)
                .border(1.dp, borderColor, shape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onToggle()
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.LocationOn,
                contentDescription = stringResource(
                    if (namesShown) R.string.place_names_hide_desc else R.string.place_names_show_desc,
                ),
                modifier = Modifier.size(14.dp),
                tint = itemTint,
            )
        }
    }
}

/**
 * 深色/浅色模式切换徽章
 * - 展开态：胶囊（图标 + 文字）
 * - 收缩态：仅图标
 * - 深色模式适配
 */
@Composable
internal fun ThemeToggleBadge(
    isDark: Boolean,
    onToggle: () -> Unit,
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    // Unlike the place-names badge, every color here depends only on isDark, since the badge
    // always reflects an active mode rather than an on/off switch.
    val haptic = LocalHapticFeedback.current
    // 容器色
    val bgColor = when {
        isDark -> Color.White.copy(alpha = 0.12f)
        else -> Color(0xFF0F172A).copy(alpha = 0.08f)
    }
    // 边框色
    val borderColor = when {
        isDark -> Color.White.copy(alpha = 0.22f)
        else -> Color(0xFF0F172A).copy(alpha = 0.16f)
    }
    // 图标色
    val iconColor = when {
        isDark -> Color(0xFFFFD166)   // 深色模式：柔和黄色月亮
        else -> Color(0xFFF59E0B)     // 浅色模式：暖橙太阳
    }
    // 文字色
    val textColor = when {
        isDark -> Color.White.copy(alpha = 0.92f)
        else -> Color(0xFF1E293B)
    }
    // As in the place-names badge, the shape drives both clip and border; only the expanded branch
    // shows the text label.
    val shape = if (expanded) RoundedCornerShape(13.dp) else CircleShape
    if (expanded) {
        // 用图标表达当前模式
        val themeIcon = if (isDark) Icons.Rounded.DarkMode else Icons.Rounded.LightMode
        val themeLabel = stringResource(if (isDark) R.string.theme_dark else R.string.theme_light)
        val themeDesc = stringResource(
            if (isDark) R.string.theme_toggle_dark_desc else R.string.theme_toggle_light_desc,
        )
        Box(
            modifier = modifier
                .clip(shape)
                .background(bgColor)
                .border(1.dp, borderColor, shape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onToggle()
                    },
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                Icon(
                    imageVector = themeIcon,
                    contentDescription = themeDesc,
                    modifier = Modifier.size(13.dp),
                    tint = iconColor,
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = themeLabel,
                    color = textColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    } else {
        // The collapsed branch resolves the same icon and description but no label, because it
        // draws only the icon.
        val themeIcon = if (isDark) Icons.Rounded.DarkMode else Icons.Rounded.LightMode
        val themeDesc = stringResource(
            if (isDark) R.string.theme_toggle_dark_desc else R.string.theme_toggle_light_desc,
        )
        Box(
            modifier = modifier
                .requiredSize(26.dp)
                .clip(shape)
                .background(bgColor)
                .border(1.dp, borderColor, shape)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        onToggle()
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = themeIcon,
                contentDescription = themeDesc,
                modifier = Modifier.size(14.dp),
                tint = iconColor,
            )
        }
    }
}

/**
 * 轨迹 3D 可视化视图
 *
 *  - 数据预处理（抽稀 + 海拔补全与平滑）通过 [remember] 缓存，
 *    避免 Compose 重组时重复计算
 */
@Composable
internal fun Trajectory3DVisualView(
    rawPoints: List<StepDataRealmModel>,
    stayPoints: List<StayPoint>,
    showStartPoint: Boolean = true,
    compact: Boolean = false,
    /** 是否绘制坐标轴 */
    showAxes: Boolean = false,
    /** 是否启用手势 */
    gesturesEnabled: Boolean = true,
    /** 非空时使用外部传入的视角，否则使用内部手势状态 */
    externalPitchDeg: Float? = null,
    externalYawDeg: Float? = null,
    themeConfig: ThemeConfig = AppTheme.currentConfig(),
    showHighlight: Boolean = false,
    /** 外层 BoxWithConstraints 使用的 Modifier（内部会再叠加 fillMaxSize） */
    boxModifier: Modifier = Modifier,
    /** 默认俯仰角（度） */
    defaultPitchDeg: Float = -25f,
    /** 默认偏航角（度） */
    defaultYawDeg: Float = 75f,
) {
    val density = LocalDensity.current
    // Both strings are resolved here because stringResource is composable; the drawing code that
    // uses them cannot call it.
    val startPointLabel = stringResource(R.string.trajectory_3d_start_point)
    val locatingLabel = stringResource(R.string.recorder_locating)

    /** 绕 X/Y 旋转的视角（度） */
    val pitchStateRaw = remember { mutableStateOf(defaultPitchDeg) }
    val yawStateRaw = remember { mutableStateOf(defaultYawDeg) }
    /** 缩放系数 */
    val zoomState = remember { mutableStateOf(1f) }
    /** 回正动画用 */
    val pitchAnim = remember { Animatable(defaultPitchDeg) }
    val yawAnim = remember { Animatable(defaultYawDeg) }
    val zoomAnim = remember { Animatable(1f) }
    val coroutineScope = rememberCoroutineScope()
    // A non-null external angle replaces the internal one for this composition only; zoom has no
    // external override.
    val pitchDeg = externalPitchDeg ?: pitchStateRaw.value
    val yawDeg = externalYawDeg ?: yawStateRaw.value
    val userZoom = zoomState.value

    /** 数据预处理：抽稀 → 过滤无效坐标 → 海拔补全与平滑；依赖 rawPoints 重算 */
    val points: List<Track3DPoint> = remember(rawPoints) {
        if (rawPoints.isEmpty()) {
            emptyList()
        } else {
            // Fixed-step index sampling. Example: 1300 raw points with cap 650 gives step 2.0 and
            // indices 0, 2, …, 1298 (650 points). Because element 1298 is not the last, the final
            // point is appended, giving 651.
            val maxPoints = if (compact) 400 else 650
            val sampled = if (rawPoints.size <= maxPoints) {
                rawPoints
            } else {
                val step = rawPoints.size.toDouble() / maxPoints.toDouble()
                buildList(maxPoints + 2) {
                    var cursor = 0.0
                    while (cursor < rawPoints.size) {
                        add(rawPoints[cursor.toInt().coerceAtMost(rawPoints.lastIndex)])
                        cursor += step
                    }
                    // Guarantees that the track ends at the true final record, which the
                    // fractional cursor usually skips.
                    if (last() != rawPoints.last()) {
                        add(rawPoints.last())
                    }
                }
            }
            // A coordinate of exactly 0.0 is treated as a missing fix; a point is dropped when
            // either its latitude or its longitude is zero.
            val validSampled = sampled.filter { it.latitude != 0.0 && it.longitude != 0.0 }
            if (validSampled.size < 2) {
                emptyList()
            } else {
                // 1. 获取基准高度（用于填充第一个有效点之前的位置）
                val firstValidAltitude =
                    validSampled.firstOrNull { it.altitude != 0.0 }?.altitude
                        ?: (
                            // 使用 SharedPreferences 中保存的基准海拔高度
                            if (AppPrefs.sharedInstance.lastLocationAltitude2 > 0f) {
                                // This value and the 50.0 fallback only take effect when no
                                // sampled point has a nonzero altitude; otherwise the first real
                                // altitude is used.
                                AppPrefs.sharedInstance.lastLocationAltitude2.toDouble()
                            } else {
                                50.0 // 兜底默认值，防止出现一条着地的扁平线
                            }
                            )

                // 2. 填充海拔数据
                val altitudes = DoubleArray(validSampled.size)
                // An altitude of 0.0 means missing. Example: [0, 100, 0, 0, 130, 0] becomes [100,
                // 100, 110, 120, 130, 130] (leading copy, linear gap fill with count 3, trailing
                // copy).
                var lastAltitude = -1.0
                var lastAltitudeIndex = -1

                for (i in validSampled.indices) {
                    val g = validSampled[i]
                    if (g.altitude != 0.0) {
                        altitudes[i] = g.altitude
                        // 如果前面有缺失的点，进行线性插值
                        if (lastAltitudeIndex != -1 && i - lastAltitudeIndex > 1) {
                            // count is the index distance between the two known altitudes, so each
                            // gap point gets the fraction (j − lastAltitudeIndex)/count of the
                            // rise.
                            val count = i - lastAltitudeIndex
                            for (j in (lastAltitudeIndex + 1) until i) {
                                altitudes[j] =
                                    lastAltitude + (altitudes[i] - lastAltitude) * ((j - lastAltitudeIndex).toDouble() / count)
                            }
                        } else if (lastAltitudeIndex == -1 && i > 0) {
                            // 第一个有效点之前的点，全部填充为该有效点的高度
                            for (j in 0 until i) {
                                altitudes[j] = g.altitude
                            }
                        }
                        lastAltitude = g.altitude
                        lastAltitudeIndex = i
                    }
                }
                // 填充末尾缺失的点
                if (lastAltitudeIndex != -1 && lastAltitudeIndex < altitudes.size - 1) {
                    // Trailing points with no altitude of their own copy the last known altitude.
                    for (j in (lastAltitudeIndex + 1) until altitudes.size) {
                        altitudes[j] = lastAltitude
                    }
                } else if (lastAltitudeIndex == -1) {
                    // 全部都没有高度数据
                    java.util.Arrays.fill(altitudes, firstValidAltitude)
                }

                // 3. 平滑处理（简单的加权移动平均，消除 GPS 噪点导致的锯齿感）
                val smoothedAltitudes = DoubleArray(altitudes.size)
                // Each interior point mixes its neighbors at 0.2/0.6/0.2 using unsmoothed inputs;
                // because the weights sum to 1, flat runs are unchanged. In the example above,
                // index 2 becomes 20 + 66 + 24 = 110 and index 1 becomes 102. Endpoints are kept
                // as they are.
                for (i in altitudes.indices) {
                    if (i == 0 || i == altitudes.size - 1) {
                        smoothedAltitudes[i] = altitudes[i]
                    } else {
                        smoothedAltitudes[i] =
                            altitudes[i - 1] * 0.2 + altitudes[i] * 0.6 + altitudes[i + 1] * 0.2
                    }
                }

                // 4. 构建最终点集
                validSampled.mapIndexed { index, g ->
                    // lat, lng, altitude, timeSec
                    Track3DPoint(
                        g.latitude,
                        g.longitude,
                        smoothedAltitudes[index],
                        g.dataTime
                    )
                }
            }
        }
    }

    /**
     * 最高/最低点统计
     */
    val stats: Stats3D? = remember(points) {
        if (points.isEmpty()) {
            null
        } else {
            var maxAlt = Double.NEGATIVE_INFINITY
            var minAlt = Double.POSITIVE_INFINITY
            var maxIdx = 0
            var minIdx = 0
            for (i in points.indices) {
                val a = points[i].altitude
                if (a > maxAlt) {
                    maxAlt = a
                    maxIdx = i
                }
                if (a < minAlt) {
                    minAlt = a
                    minIdx = i
                }
            }
            // These guards handle cases where no comparison succeeded, such as NaN altitudes. They
            // also force a span of at least 10: a flat track at 120 reports a max of 130 and a min
            // of 120.
            if (minAlt == Double.POSITIVE_INFINITY) minAlt = 0.0
            if (maxAlt == Double.NEGATIVE_INFINITY || maxAlt <= minAlt) maxAlt = minAlt + 10.0
            // End index and end altitude refer to the last point, whose altitude is the unsmoothed
            // endpoint value.
            val endIdx = points.lastIndex
            val endAlt = points.last().altitude
            Stats3D(maxAlt, minAlt, maxIdx, minIdx, endIdx, endAlt)
        }
    }

    /**
     * 手势：捏合缩放 / 拖拽旋转 + 双击复位
     */
    val gestureModifier = if (gesturesEnabled) {
        Modifier
            .pointerInput(Unit) {
                // Pan is in pixels at 0.25° per pixel, so a 100px horizontal drag adds 25° of yaw.
                // Zoom multiplies cumulatively (two 1.5× pinches give 2.25), and the rotation
                // argument is ignored.
                detectTransformGestures { _, pan, zoom, _ ->
                    zoomState.value *= zoom
                    yawStateRaw.value += pan.x * 0.25f
                    pitchStateRaw.value += pan.y * 0.25f
                }
            }
            .pointerInput(Unit) {
                // A double tap resets pitch, yaw and zoom to their defaults at the same time, as
                // three sibling coroutines.
                detectTapGestures(
                    onDoubleTap = {
                        coroutineScope.launch {
                            launch {
                                // snapTo comes first because the Animatable still holds its last
                                // reset target while drags have moved the raw state; without it,
                                // the animation would jump.
                                pitchAnim.snapTo(pitchStateRaw.value)
                                pitchAnim.animateTo(defaultPitchDeg) { pitchStateRaw.value = value }
                            }
                            launch {
                                yawAnim.snapTo(yawStateRaw.value)
                                yawAnim.animateTo(defaultYawDeg) { yawStateRaw.value = value }
                            }
                            launch {
                                zoomAnim.snapTo(zoomState.value)
                                zoomAnim.animateTo(1f) { zoomState.value = value }
                            }
                        }
                    },
                )
            }
    } else {
        Modifier
    }

    // fillMaxSize is applied before the gesture modifier, so gestures cover the whole area the box
    // fills.
    BoxWithConstraints(
        modifier = boxModifier.fillMaxSize().then(gestureModifier),
    ) {
        // Arguments are positional, so their order must match the constructor; Content runs with
        // the content object as receiver inside the box scope.
        with(
            Trajectory3DVisualViewContent(
                points,
                stats,
                showHighlight,
                themeConfig.isDark,
                yawDeg,
                pitchDeg,
                userZoom,
                compact,
                startPointLabel,
                showStartPoint,
                stayPoints,
                locatingLabel
            )
        ) { Content() }
    }
}

/**
 * All sizes below are raw canvas pixels, not dp. Steps run in order: filter, name/distance
 * de-duplication, vertex matching, screen de-duplication, a cap of six, then drawing.
 */
internal fun drawStayPointAnnotations(
    scope: DrawScope,
    pv: ArrayList<Projected3DVertex>,
    stays: List<StayPoint>,
    isDarkMode: Boolean,
    locatingLabel: String,
) {
    /** 驻留点与其在屏幕上对应的轨迹顶点 */
    class ScreenStayItem(val stay: StayPoint, val vertex: Projected3DVertex)

    // Nothing is drawn without stays or projected vertices; vertex matching relies on pv being
    // non-empty.
    if (stays.isEmpty() || pv.isEmpty()) return
    // Drops stays with blank addresses and those still showing a placeholder, whether the literal
    // placeholder or the localized one.
    val candidates = stays.filter {
        it.address.isNotBlank() && it.address != "定位中..." && it.address != locatingLabel
    }
    if (candidates.isEmpty()) return

    val canvas = scope.drawContext.canvas

    // ── 步骤 1：地址去重（同地名 800m 内仅保留驻留最久的一个）──────────────
    val deduped = mutableListOf<StayPoint>()
    for (stay in candidates) {
        val nameKey = stay.address.trim()
        var replaceIdx = -1
        for (i in deduped.indices) {
            if (deduped[i].address.trim() == nameKey &&
                haversineMeters(
                    deduped[i].centerLat,
                    deduped[i].centerLng,
                    stay.centerLat,
                    stay.centerLng,
                ) < 800.0
            ) {
                replaceIdx = i
                break
            }
        }
        if (replaceIdx >= 0) {
            val dwellNew = stay.leaveSec - stay.enterSec
            val dwellOld = deduped[replaceIdx].leaveSec - deduped[replaceIdx].enterSec
            if (dwellNew > dwellOld) deduped[replaceIdx] = stay
        } else {
            deduped.add(stay)
        }
    }

    // ── 步骤 2：为每个驻留点找到轨迹顶点（优先驻留时间段内的中间顶点，否则取经纬度最近的）──
    val stayWithVertex = deduped.map { stay ->
        val matchList = pv.filter {
            val t = it.timeSec
            t in stay.enterSec..stay.leaveSec
        }
        val closest: Projected3DVertex? = if (matchList.isNotEmpty()) {
            matchList[matchList.size / 2]
        } else {
            // The fallback uses squared raw degree differences, a planar approximation that does
            // not scale longitude by latitude.
            pv.minByOrNull { v ->
                val dx = v.lat - stay.centerLat
                val dy = v.lng - stay.centerLng
                dx * dx + dy * dy
            }
        }
        closest?.let { ScreenStayItem(stay, it) }
    }.filterNotNull()

    // ── 步骤 3：屏幕距离去重（同地名 70px 内只保留一个）────────────
    val screenUnique = mutableListOf<ScreenStayItem>()
    for (item in stayWithVertex) {
        val key = item.stay.address.trim()
        val dupIdx = screenUnique.indexOfFirst { e ->
            e.stay.address.trim() == key &&
                Math.hypot(
                    (e.vertex.screenX - item.vertex.screenX).toDouble(),
                    (e.vertex.screenY - item.vertex.screenY).toDouble(),
                ).toFloat() < 70f
        }
        if (dupIdx < 0) screenUnique.add(item)
    }

    // 硬上限：最多均匀抽取 6 个标签
    val capped = if (screenUnique.size > 6) {
        val step = screenUnique.size.toDouble() / 6.0
        val picked = mutableListOf<ScreenStayItem>()
        var cursor = 0.0
        while (cursor < screenUnique.size) {
            picked.add(screenUnique[cursor.toInt().coerceAtMost(screenUnique.lastIndex)])
            cursor += step
        }
        picked.distinctBy { it.stay }
    } else {
        screenUnique
    }

    // ── 步骤 4：绘制（三档交错高度 + 暗/亮主题配色 + 引出线）──

    // 深/亮主题配色：标签背景/描边/文字跟随主题切换
    val tagBgColor = if (isDarkMode)
        // argb takes alpha first; the dark-theme fill is nearly opaque (230) navy-black, and the
        // light-theme fill is nearly opaque (240) white.
        android.graphics.Color.argb(230, 24, 26, 35)
    else
        android.graphics.Color.argb(240, 255, 255, 255)
    val tagBorderColor = if (isDarkMode)
        android.graphics.Color.argb(100, 255, 255, 255)
    else
        android.graphics.Color.argb(70, 15, 23, 42)
    val tagTextColor = if (isDarkMode)
        android.graphics.Color.WHITE
    else
        android.graphics.Color.argb(235, 15, 23, 42)
    val anchorColor = if (isDarkMode)
        android.graphics.Color.WHITE
    else
        android.graphics.Color.argb(240, 15, 23, 42)
    val haloColor = if (isDarkMode)
        android.graphics.Color.argb(70, 255, 255, 255)
    else
        android.graphics.Color.argb(50, 15, 23, 42)
    val stemColor = if (isDarkMode)
        android.graphics.Color.argb(140, 255, 255, 255)
    else
        android.graphics.Color.argb(130, 15, 23, 42)

    // Paint 预创建
    val tagPaint = Paint().apply {
        color = tagBgColor
        style = Paint.Style.FILL
        isAntiAlias = true
        // 微阴影保证在浅/深色地图底色上都有立体质感
        setShadowLayer(
            8.0f,
            0f,
            if (isDarkMode) 3f else 2f,
            if (isDarkMode) android.graphics.Color.argb(180, 0, 0, 0) else android.graphics.Color.argb(70, 0, 0, 0),
        )
    }
    val tagTextPaint = Paint().apply {
        color = tagTextColor
        // A 26px bold sans-serif font, centered horizontally on the x coordinate passed to
        // drawText.
        textSize = 26f
        isAntiAlias = true
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        textAlign = Paint.Align.CENTER
    }
    val tagBorderPaint = Paint().apply {
        color = tagBorderColor
        style = Paint.Style.STROKE
        strokeWidth = 1.8f
        isAntiAlias = true
    }
    val anchorCorePaint = Paint().apply {
        color = anchorColor
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    val anchorHaloPaint = Paint().apply {
        color = haloColor
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    val stemPaint = Paint().apply {
        color = stemColor
        strokeWidth = 1.6f
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    capped.forEachIndexed { idx, item ->
        val stay = item.stay
        val vertex = item.vertex
        val cx = vertex.screenX
        val cy = vertex.screenY

        // ── 锚点（轨迹上的"立足点"）────────────────────────────────
        canvas.nativeCanvas.drawCircle(cx, cy, 9f, anchorHaloPaint)
        canvas.nativeCanvas.drawCircle(cx, cy, 4.5f, anchorCorePaint)
        canvas.nativeCanvas.drawCircle(cx, cy, 1.8f, Paint().apply {
            color = android.graphics.Color.argb(220, 255, 255, 255)
            isAntiAlias = true
        })

        // ── 标签（三档交错高度，错落不遮挡；引出线从锚点向上连到标签）────
        val yOff = when (idx % 3) {
            0 -> -40f
            1 -> -66f
            else -> -53f
        }
        // Example: cy = 500 with idx 0 gives a tag center of 460, a pill spanning 442–478, and a
        // stem from 494 up to 476. The stem and its end dot are drawn before the pill, so the pill
        // paints over them.
        val tagCenterY = cy + yOff
        val stemEndY = tagCenterY + 16f

        // 引出线从锚点（已留 6f 空隙）画到标签底部
        canvas.nativeCanvas.drawLine(cx, cy - 6f, cx, stemEndY, stemPaint)
        // 引出线终点的小圆点
        canvas.nativeCanvas.drawCircle(cx, stemEndY, 2f, Paint().apply {
            color = if (isDarkMode) android.graphics.Color.WHITE else android.graphics.Color.argb(220, 15, 23, 42)
            isAntiAlias = true
        })

        // ── 标签本体（pill 形、自动测量宽度、跟随主题配色）────────────
        val addrText = stay.address
        // Length is counted in UTF-16 chars; more than 9 keeps the first 9 plus an ellipsis.
        val truncated = if (addrText.length > 9) addrText.take(9) + "…" else addrText
        val textW = tagTextPaint.measureText(truncated)
        // The pill is the text width plus 36px, centered on the anchor. The text is drawn at cx +
        // 6 to leave room for the dot at left + 14.
        val pillW = textW + 36f
        val halfW = pillW / 2f
        val left = cx - halfW
        val top = tagCenterY - 18f
        val right = halfW + cx
        val bottom = tagCenterY + 18f
        val pillRect = RectF(left, top, right, bottom)

        canvas.nativeCanvas.drawRoundRect(pillRect, 18f, 18f, tagPaint)
        canvas.nativeCanvas.drawRoundRect(pillRect, 18f, 18f, tagBorderPaint)
        // pill 左侧的小圆点
        val iconX = pillRect.left + 14f
        canvas.nativeCanvas.drawCircle(iconX, tagCenterY, 3.5f, anchorCorePaint)
        // 文字基线
        val fontMetrics = tagTextPaint.fontMetrics
        // Ascent is negative and descent positive, so this centers the glyphs vertically. With
        // ascent −24 and descent 6, the baseline lands 9px below the tag center.
        val baseline = tagCenterY - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.nativeCanvas.drawText(truncated, cx + 6f, baseline, tagTextPaint)
    }
}
