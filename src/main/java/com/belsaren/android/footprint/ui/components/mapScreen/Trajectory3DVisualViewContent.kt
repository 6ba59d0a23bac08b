/*
 * Renders a GPS track as a rotatable 3D relief on a Compose Canvas, or shows an empty-state
 * message when there is too little data. Content chooses between the two. drawTrajectory projects
 * latitude, longitude and altitude into local metres, exaggerates height, rotates by yaw and
 * pitch, and fits the result to the canvas. It then paints the background, walls, top line,
 * markers and stay-point labels in that order, so later layers sit on top. Every view parameter is
 * fixed at construction, so each new angle or zoom needs a new instance.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Holds one snapshot of a track, its statistics, theme flags and camera angles. stats must
 * describe these same points: its minimum altitude anchors all heights, and its indices select
 * vertices.
 */
internal class Trajectory3DVisualViewContent(
    private val points: List<Track3DPoint>,
    private val stats: Stats3D?,
    private val transparentBackground: Boolean,
    private val isDarkTheme: Boolean,
    private val yawDeg: Float,
    private val pitchDeg: Float,
    private val zoomScale: Float,
    private val isCompact: Boolean,
    private val startPointLabel: String,
    private val showStayPoints: Boolean,
    private val stayPoints: List<StayPoint>,
    private val locatingLabel: String
) {

    /**
     * Draws the 3D canvas only when there are at least two points and stats is present. Otherwise
     * it centres the recorder_empty string in a 40% opaque colour that matches the theme.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        if (points.size >= 2 && stats != null) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawTrajectory(stats)
            }
        } else {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.recorder_empty),
                    color = if (isDarkTheme) Color.White.copy(alpha = 0.4f)
                    else Color.Black.copy(alpha = 0.4f),
                    fontSize = 14.sp
                )
            }
        }
    }

    /**
     * Everything is recomputed from the constructor values on each draw. Nothing is cached between
     * frames.
     */
    private fun DrawScope.drawTrajectory(stats: Stats3D) {
        val w = size.width
        val h = size.height
        // Nothing is drawn until the canvas has a positive width and height.
        if (w <= 0f || h <= 0f) return

        /* 背景 + 网格 */
        if (!transparentBackground) {
            if (isDarkTheme) {
                drawRect(Brush.radialGradient(
                    colors = listOf(Color(0xFF262730), Color(0xFF14151B), Color(0xFF090A0D)),
                    center = Offset(w * 0.5f, h * 0.45f), radius = w * 0.85f))
                // Grid lines are spaced 28 px apart, starting at the edge. For w = 100, vertical
                // lines fall at 0, 28, 56 and 84.
                var gx = 0f; while (gx < w) { drawLine(Color.White.copy(alpha = 0.018f), Offset(gx, 0f), Offset(gx, h), 1f); gx += 28f }
                var gy = 0f; while (gy < h) { drawLine(Color.White.copy(alpha = 0.018f), Offset(0f, gy), Offset(w, gy), 1f); gy += 28f }
            } else {
                drawRect(Brush.radialGradient(
                    colors = listOf(Color(0xFFFFFFFF), Color(0xFFF4F6F9), Color(0xFFE5EAF0)),
                    center = Offset(w * 0.5f, h * 0.45f), radius = w * 0.85f))
                var gx = 0f; while (gx < w) { drawLine(Color(0xFF1A202C).copy(alpha = 0.038f), Offset(gx, 0f), Offset(gx, h), 1f); gx += 28f }
                var gy = 0f; while (gy < h) { drawLine(Color(0xFF1A202C).copy(alpha = 0.038f), Offset(0f, gy), Offset(w, gy), 1f); gy += 28f }
            }
        }

        /* 1. 将经纬度投影为米制坐标 */
        val centerLat = points.map { it.lat }.average()
        // The projection centre is the plain mean of all latitudes and of all longitudes, so the
        // track ends up around the origin.
        val centerLng = points.map { it.lng }.average()
        val cosLat = cos(Math.toRadians(centerLat))
        // A degree of latitude counts as 111319.5 m, and a degree of longitude shrinks by cos of
        // the centre latitude. At 60° that gives 55659.75 m per degree of longitude.
        val mPerLng = 111319.5 * cosLat
        val mPerLat = 111319.5
        data class WS(val x: Double, val y: Double, val z: Double)
        // x grows east and y grows north, in metres from the centre. z is height above
        // stats.minAltitude.
        val worldPts = points.map { p ->
            WS(x = (p.lng - centerLng) * mPerLng, y = (p.lat - centerLat) * mPerLat,
               z = p.altitude - stats.minAltitude)
        }

        /* 2. 高度放大 + 偏航/俯仰旋转 */
        val xRange = max(worldPts.maxOf { it.x } - worldPts.minOf { it.x }, 10.0)
        // Horizontal extents are floored at 10 m and the altitude range at 5 m, so a track that
        // barely moves still gets finite, non-zero scaling.
        val yRange = max(worldPts.maxOf { it.y } - worldPts.minOf { it.y }, 10.0)
        val maxHorizRange = max(xRange, yRange)
        val altRange = max(stats.maxAltitude - stats.minAltitude, 5.0)
        // Height is exaggerated until the altitude range spans about 35% of the larger horizontal
        // extent, clamped to 1..50. For 2000 m across and 40 m of climb this gives 2000 × 0.35 /
        // 40 = 17.5. A flat 10 m walk with the 5 m floor gives 0.7, which is raised to 1.
        val altScale = (maxHorizRange * 0.35 / altRange).coerceIn(1.0, 50.0)

        val yawRad = Math.toRadians(yawDeg.toDouble())
        val pitchRad = Math.toRadians(pitchDeg.toDouble())
        val cosYaw = cos(yawRad); val sinYaw = sin(yawRad)
        val cosPitch = cos(pitchRad); val sinPitch = sin(pitchRad)

        data class RS(val rx: Double, val ry: Double, val rz: Double)
        // Yaw rotates each point about the vertical axis with a plain 2D rotation. Pitch then
        // mixes the rotated ground coordinate rYRaw, scaled by cos(pitch), with the exaggerated
        // height, scaled by sin(pitch).
        val rotated = worldPts.map { ws ->
            val rx = ws.x * cosYaw - ws.y * sinYaw
            val rYRaw = ws.x * sinYaw + ws.y * cosYaw
            // Height is subtracted because screen y grows downward, so higher points are drawn
            // further up.
            val ry = rYRaw * cosPitch - ws.z * altScale * sinPitch
            // The same formula is evaluated at z = -altRange / 2, a base plane half the altitude
            // range below the minimum, and the result becomes each wall's bottom edge. Since ry −
            // this = −(z + altRange/2) × altScale × sin(pitch), the top stays above the base for
            // any z ≥ 0 and pitch between 0° and 180°.
            val altPlaneDepth = rYRaw * cosPitch + altRange * 0.5 * altScale * sinPitch
            RS(rx, ry, altPlaneDepth)
        }

        /* 3. 适配画布的缩放与中心 */
        val minRX = rotated.minOf { it.rx }; val maxRX = rotated.maxOf { it.rx }
        // The box's lower bound uses wall tops only, but the upper bound also includes the base
        // plane, so wall bottoms stay inside the fitted area.
        val minRY = rotated.minOf { it.ry }; val maxRY = rotated.maxOf { maxOf(it.ry, it.rz) }
        val projW = maxRX - minRX
        val projH = maxRY - minRY
        // This is the scale in pixels per metre. It fits the projection into 76% of the width or
        // 70% of the height, whichever is tighter, then multiplies by the user zoom. For w = 1000,
        // h = 800, projW = 2000 and projH = 500, it is min(0.38, 1.12) = 0.38.
        val scale = minOf(w * 0.76f / projW.coerceAtLeast(1.0),
                          h * 0.7f / projH.coerceAtLeast(1.0)) * zoomScale
        val ocx = w / 2f
        val ocy = h / 2f + h * 0.02f
        // The middle of the projected box is mapped onto ocx and ocy, which sit 2% of the height
        // below the canvas centre, so the track is centred there.
        val pcx = ((minRX + maxRX) / 2.0).toFloat()
        val pcy = ((minRY + maxRY) / 2.0).toFloat()

        /* 4. 转换为屏幕坐标顶点 */
        val verts = points.mapIndexed { i, p ->
            val rs = rotated[i]
            // screenX, screenY, baseY, depth, rawAltitude, lat, lng, timeSec
            Projected3DVertex(
                project(rs.rx.toFloat(), pcx, scale.toFloat(), ocx),
                project(rs.ry.toFloat(), pcy, scale.toFloat(), ocy),
                project(rs.rz.toFloat(), pcy, scale.toFloat(), ocy),
                rs.ry, p.altitude, p.lat, p.lng, p.timeSec
            )
        }

        /* 5. 绘制墙面 */
        if (verts.size >= 2) {
            // Each consecutive pair of vertices gets one filled wall between its top edge and the
            // base plane. Walls are drawn in index order, so later segments cover earlier ones.
            for (i in 0 until verts.size - 1) {
                val t0 = verts[i].timeSec; val t1 = verts[i + 1].timeSec
                // A segment is skipped when both timestamps are positive and more than 6 h (21600
                // s) apart. For example, t0 = 1000 and t1 = 23000 differ by 22000 s, so no wall
                // joins them. A zero or negative timestamp never breaks the track.
                if (t0 > 0L && t1 > 0L && (t1 - t0) > 6 * 3600L) continue
                val v1 = verts[i]; val v2 = verts[i + 1]
                // The quad runs along the top edge from v1 to v2, drops to v2's base, returns
                // along the base, and closes back up to v1.
                val poly = Path().apply {
                    moveTo(v1.screenX, v1.screenY); lineTo(v2.screenX, v2.screenY)
                    lineTo(v2.screenX, v2.baseY); lineTo(v1.screenX, v1.baseY); close()
                }
                val dx = v2.screenX - v1.screenX; val dyTop = v2.screenY - v1.screenY
                // The length is floored at 0.001 px so that coincident vertices do not cause a
                // division by zero.
                val len = sqrt(dx * dx + dyTop * dyTop).let { if (it < 0.001f) 0.001f else it }
                // This is the dot product of the segment direction (with y flipped to point up)
                // and the light vector (−0.8, −0.6), mapped from −1..1 to 0..1 and clamped to
                // 0.2..1. A segment heading straight left gives 0.8, which maps to 0.9. A segment
                // heading right gives −0.8, which maps to 0.1 and is raised to 0.2.
                val facingLight = ((dx / len * -0.8f + -dyTop / len * -0.6f).coerceIn(-1f, 1f) * 0.5f + 0.5f).coerceIn(0.2f, 1f)
                val wallTopY = minOf(v1.screenY, v2.screenY); val shadowY = maxOf(v1.baseY, v2.baseY)
                // The fade runs from the higher of the two tops down to the lower of the two
                // bases. It is kept at least 10 px tall so the gradient never collapses.
                val gradientEndY = maxOf(wallTopY + 10f, shadowY)
                if (isDarkTheme) {
                    drawPath(poly, Brush.verticalGradient(listOf(Color.White.copy(alpha = (0.55f*facingLight).coerceIn(0.18f,0.75f)), Color(0xFF888B96).copy(alpha = (0.22f*facingLight).coerceIn(0.06f,0.4f)), Color(0xFF2C2D35).copy(alpha = 0.05f), Color.Transparent), wallTopY, gradientEndY))
                    // Every third vertex (indices 0, 3, 6, …) also gets a thin vertical rib from
                    // its top down to its base.
                    if (i % 3 == 0) drawLine(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.4f), Color(0xFF8E909B).copy(alpha = 0.15f), Color.Transparent), v1.screenY, v1.baseY), Offset(v1.screenX, v1.screenY), Offset(v1.screenX, v1.baseY), 1.2f)
                } else {
                    drawPath(poly, Brush.verticalGradient(listOf(Color(0xFF1E293B).copy(alpha = (0.58f*facingLight).coerceIn(0.2f,0.78f)), Color(0xFF475569).copy(alpha = (0.25f*facingLight).coerceIn(0.08f,0.42f)), Color(0xFF94A3B8).copy(alpha = 0.06f), Color.Transparent), wallTopY, gradientEndY))
                    if (i % 3 == 0) drawLine(Brush.verticalGradient(listOf(Color(0xFF0F172A).copy(alpha = 0.4f), Color(0xFF334155).copy(alpha = 0.16f), Color.Transparent), v1.screenY, v1.baseY), Offset(v1.screenX, v1.screenY), Offset(v1.screenX, v1.baseY), 1.2f)
                }
            }
        }

        /* 6. 绘制顶部线条 */
        if (verts.size >= 2) {
            // The top line follows the same 6 h gap rule as the walls. It starts a new subpath
            // with moveTo instead of joining across the gap.
            val topLine = Path().apply {
                verts.forEachIndexed { i, v ->
                    if (i == 0) moveTo(v.screenX, v.screenY)
                    else {
                        val t0 = verts[i-1].timeSec; val t1 = v.timeSec
                        if (t0 > 0L && t1 > 0L && (t1 - t0) > 6*3600L) moveTo(v.screenX, v.screenY)
                        else lineTo(v.screenX, v.screenY)
                    }
                }
            }
            // Each theme strokes the line twice: first a 6.5 px translucent halo, then a thin
            // opaque core over it.
            if (isDarkTheme) { drawPath(topLine, Color.White.copy(alpha = 0.35f), style = Stroke(width = 6.5f, cap = StrokeCap.Round, join = StrokeJoin.Round)); drawPath(topLine, Color.White, style = Stroke(width = 2.6f, cap = StrokeCap.Round, join = StrokeJoin.Round)) }
            else { drawPath(topLine, Color(0xFF0F172A).copy(alpha = 0.18f), style = Stroke(width = 6.5f, cap = StrokeCap.Round, join = StrokeJoin.Round)); drawPath(topLine, Color(0xFF0F172A), style = Stroke(width = 2.8f, cap = StrokeCap.Round, join = StrokeJoin.Round)) }
        }

        /* 7. 绘制最高点/最低点标记 + 起点/终点 */
        run {
            // maxIndex, minIndex and endIndex index straight into verts, which keeps the order of
            // points. Each must lie in 0 until points.size, or the lookup throws.
            val maxIdx = stats.maxIndex; val maxVert = verts[maxIdx]
            // The altitude is rounded to whole metres and centred above the vertex, with a
            // theme-dependent shadow. A new Paint is built on every draw.
            drawContext.canvas.nativeCanvas.drawText("\u25b2 ${stats.maxAltitude.roundToInt()}m", maxVert.screenX,
                maxVert.screenY - (if (isCompact) 14f else 22f), Paint().apply { color = if (isDarkTheme) android.graphics.Color.WHITE else android.graphics.Color.argb(235,15,23,42); textSize = if (isCompact) 26f else 34f; isAntiAlias = true; typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); textAlign = Paint.Align.CENTER; if (isDarkTheme) setShadowLayer(8f,0f,2f, android.graphics.Color.argb(220,0,0,0)) else setShadowLayer(6f,0f,1f, android.graphics.Color.argb(180,255,255,255)) })
            // The minimum label goes below its vertex. It is skipped when both extremes share an
            // index, so that vertex never gets both labels.
            val minIdx = stats.minIndex; if (minIdx != maxIdx) {
                val minVert = verts[minIdx]
                drawContext.canvas.nativeCanvas.drawText("\u25bc ${stats.minAltitude.roundToInt()}m", minVert.screenX,
                    minVert.screenY + (if (isCompact) 24f else 32f), Paint().apply { color = if (isDarkTheme) android.graphics.Color.argb(235,255,255,255) else android.graphics.Color.argb(215,51,65,85); textSize = if (isCompact) 26f else 32f; isAntiAlias = true; typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); textAlign = Paint.Align.CENTER; if (isDarkTheme) setShadowLayer(8f,0f,2f, android.graphics.Color.argb(220,0,0,0)) else setShadowLayer(6f,0f,1f, android.graphics.Color.argb(180,255,255,255)) })
            }

            if (verts.isNotEmpty()) {
                val startV = verts.first(); val startAlt = points.first().altitude
                // The start marker is three concentric circles: a translucent halo, a solid dot
                // and a white centre.
                drawCircle(Color(0xFF00E676).copy(alpha = 0.32f), 16f, Offset(startV.screenX, startV.screenY))
                drawCircle(Color(0xFF00C853), 8.5f, Offset(startV.screenX, startV.screenY))
                drawCircle(Color.White.copy(alpha = 0.95f), 3f, Offset(startV.screenX, startV.screenY))
                if (!isCompact) {
                    // In full mode, startPointLabel is right-aligned 16 px to the left of the
                    // start marker.
                    drawContext.canvas.nativeCanvas.drawText(startPointLabel, startV.screenX - 16f, startV.screenY + 10f, Paint().apply { color = if (isDarkTheme) android.graphics.Color.WHITE else android.graphics.Color.argb(230,15,23,42); textSize = 28f; isAntiAlias = true; typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); textAlign = Paint.Align.RIGHT; if (isDarkTheme) setShadowLayer(8f,0f,2f, android.graphics.Color.argb(200,0,0,0)) else setShadowLayer(6f,0f,1f, android.graphics.Color.argb(180,255,255,255)) })
                }
            }
            // The end marker uses stats.endIndex, which need not be the last vertex. Its altitude
            // label is left-aligned to its right, in full mode only.
            val endV = verts[stats.endIndex]
            drawCircle(Color(0xFFFF2D55).copy(alpha = 0.32f), 16f, Offset(endV.screenX, endV.screenY))
            drawCircle(Color(0xFFFF2442), 9f, Offset(endV.screenX, endV.screenY))
            drawCircle(Color.White.copy(alpha = 0.9f), 3.2f, Offset(endV.screenX, endV.screenY))
            if (!isCompact) drawContext.canvas.nativeCanvas.drawText("\u25bc ${stats.endAltitude.roundToInt()}m", endV.screenX + 18f, endV.screenY + 10f, Paint().apply { color = if (isDarkTheme) android.graphics.Color.WHITE else android.graphics.Color.argb(230,15,23,42); textSize = 32f; isAntiAlias = true; typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); textAlign = Paint.Align.LEFT; if (isDarkTheme) setShadowLayer(8f,0f,2f, android.graphics.Color.argb(200,0,0,0)) else setShadowLayer(6f,0f,1f, android.graphics.Color.argb(180,255,255,255)) })
        }

        /* 8. 停留点标注 — 仅非紧凑模式 */
        if (!isCompact && showStayPoints) {
            // Stay-point annotations receive this DrawScope, a new ArrayList copy of the vertices
            // and the stay points. They are drawn last, above everything else.
            drawStayPointAnnotations(this, ArrayList(verts), stayPoints, isDarkTheme, locatingLabel)
        }
    }
}

/** 旋转后的坐标 [v] 相对投影中心 [center] 按 [scale] 缩放，再平移到屏幕中心 [offset] */
private fun project(v: Float, center: Float, scale: Float, offset: Float): Float = (v - center) * scale + offset
