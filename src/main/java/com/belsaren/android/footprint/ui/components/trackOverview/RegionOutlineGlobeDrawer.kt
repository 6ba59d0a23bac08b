/*
 * Draws one frame of a spinning globe into a Compose DrawScope: an optional textured sphere mesh,
 * a wireframe outline, a rim glow, two sets of track markers and fading city labels. Every 3D
 * point goes through the same two steps, a spin about Y by rotationAngle and then a tilt about X
 * by earthRotationAngleState, before it is scaled by the globe radius. The frame reuses buffers it
 * is given (the mesh screen and index arrays, path, texturePaint, labelPaint) instead of
 * allocating them. labelFadeMap and labelPositionLeftMap carry label alpha and label side from one
 * frame to the next, so label fades advance one step per redraw.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Paint
import android.graphics.Shader
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import geo.TrackPoint
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min

class RegionOutlineGlobeDrawer(
    val rotationAngle: Float,
    val renderMode: RenderMode,
    val sphereMesh: SphereMesh?,
    val path: Path,
    val trackSegmentsState: List<TrackPoint>,
    val baseColor: Color,
    val neutralTrackSegmentsState: List<TrackPoint>,
    val cityTagsState: List<CityTagItem>,
    val labelFadeMap: ConcurrentHashMap<String, Float>,
    val animTimeNanosState: MutableLongState,
    val earthRotationAngleState: MutableFloatState,
    val earthTextureState: MutableState<Bitmap?>,
    val texturePaint: Paint,
    val globeOutlineLinesState: MutableState<List<OutlineSegment>>,
    val activeTagStartIndexState: MutableIntState,
    val labelPositionLeftMap: ConcurrentHashMap<String, Boolean>,
    val labelPaint: Paint,
) : Function1<DrawScope, Unit> {
    /**
     * Any empty draw area ends the frame before any drawing. The globe radius is 0.85 of half the
     * shorter side, and the centre is raised by half of the 108dp title gap; for example, a
     * 400x600 px area gives a radius of 170.
     */
    override fun invoke(drawScope: DrawScope) {
        // Read so the canvas is redrawn on every animation frame
        animTimeNanosState.longValue
        val w = drawScope.size.width
        val h = drawScope.size.height

        if (w <= 0f || h <= 0f) return

        val rad = min(w, h) / 2f * 0.85f
        val sx = w / 2f
        val titleGapPx = drawScope.run { 108.dp.toPx() }
        val sy = (h - titleGapPx) / 2f

        val tilt = earthRotationAngleState.floatValue
        val cosT = kotlin.math.cos(tilt.toDouble()).toFloat()
        val sinT = kotlin.math.sin(tilt.toDouble()).toFloat()

        val spin = rotationAngle

        val cosS = kotlin.math.cos(spin.toDouble()).toFloat()
        val sinS = kotlin.math.sin(spin.toDouble()).toFloat()

        // 1. 绘制写实纹理地球 (Mesh Rendering)
        if (renderMode == RenderMode.REALISTIC && earthTextureState.value != null && sphereMesh != null) {
            drawScope.drawIntoCanvas { canvas ->
                val bmp = earthTextureState.value!!
                val shader = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                texturePaint.shader = shader
                
                val pts = sphereMesh.screenPoints
                val texs = sphereMesh.texCoords
                // Spin and tilt each vertex, then write its screen position and texture coordinate
                // into the mesh's shared arrays. Depth is not kept here because the face test
                // below uses only screen winding.
                for (i in 0 until sphereMesh.vertexCount) {
                    val x = sphereMesh.vertexX[i]
                    val y = sphereMesh.vertexY[i]
                    val z = sphereMesh.vertexZ[i]

                    // Rotate Y
                    val x1 = x * cosS - z * sinS
                    val z1 = z * cosS + x * sinS
                    // Tilt X
                    val y2 = y * cosT - z1 * sinT

                    pts[i * 2] = sx + rad * x1
                    // Screen y grows downward, so the rotated y is subtracted from the centre.
                    pts[i * 2 + 1] = sy - rad * y2
                    texs[i * 2] = sphereMesh.texU[i]
                    texs[i * 2 + 1] = sphereMesh.texV[i]
                }
                
                var validIndicesCount = 0
                val indices = sphereMesh.indices

                // Back-face culling: only triangles facing the viewer are drawn
                for (r in 0 until 36) {
                    for (c in 0 until 72) {
                        // The indices assume a grid of 37 rows of 73 vertices. The largest index
                        // is 36*73+72 = 2700, which fits in a Short.
                        val i0 = (r * 73 + c).toShort()
                        val i1 = ((r + 1) * 73 + c).toShort()
                        val i2 = ((r + 1) * 73 + (c + 1)).toShort()
                        val i3 = (r * 73 + (c + 1)).toShort()

                        val x0 = pts[i0 * 2].toFloat(); val y0 = pts[i0 * 2 + 1].toFloat()
                        val x1 = pts[i1 * 2].toFloat(); val y1 = pts[i1 * 2 + 1].toFloat()
                        val x2 = pts[i2 * 2].toFloat(); val y2 = pts[i2 * 2 + 1].toFloat()
                        val x3 = pts[i3 * 2].toFloat(); val y3 = pts[i3 * 2 + 1].toFloat()

                        if ((x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0) > 0f) {
                            indices[validIndicesCount++] = i0
                            indices[validIndicesCount++] = i1
                            indices[validIndicesCount++] = i2
                        }
                        if ((y3 - y0) * (x2 - x0) - (x3 - x0) * (y2 - y0) > 0f) {
                            indices[validIndicesCount++] = i0
                            indices[validIndicesCount++] = i2
                            indices[validIndicesCount++] = i3
                        }
                    }
                }

                // At most 36*72*2*3 = 15552 index entries are written. A frame where no triangle
                // passes draws no mesh.
                if (validIndicesCount > 0) {
                    canvas.nativeCanvas.drawVertices(
                        android.graphics.Canvas.VertexMode.TRIANGLES,
                        pts.size,
                        pts,
                        0,
                        texs,
                        0,
                        null,
                        0,
                        indices,
                        0,
                        validIndicesCount,
                        texturePaint
                    )
                }

                // 三段式海洋氛围光晕
                drawScope.drawCircle(
                    brush = Brush.radialGradient(
                        listOf(
                            Color.White.copy(alpha = 0.25f), // 高光核心
                            Color.White.copy(alpha = 0.05f), // 柔和渐变
                            Color.Black.copy(alpha = 0.5f) // 深邃暗部
                        ),
                        center = Offset(sx - rad * 0.35f, sy - rad * 0.35f),
                        radius = rad * 1.35f
                    ),
                    radius = rad,
                    center = Offset(sx, sy)
                )
            }
        }

        // 2. 绘制线框经纬网 (Wireframe)
        // 实体模式下减淡线框，以免破坏地表纹理
        val wireframeColor =
            if (renderMode == RenderMode.REALISTIC) Color.White.copy(alpha = 0.6f) else Color(
                0xFF666666
            )
        // The shared path must be reset, or wireframe lines from earlier frames would pile up and
        // be redrawn.
        val strokeWidth = drawScope.run { 0.7.dp.toPx() }
        path.reset()
        for (seg in globeOutlineLinesState.value) {
            // Rotate Y, then Tilt X
            val pt1 = Triple(
                seg.x1 * cosS - seg.z1 * sinS,
                seg.y1 * cosT - (seg.z1 * cosS + seg.x1 * sinS) * sinT,
                (seg.z1 * cosS + seg.x1 * sinS) * cosT + seg.y1 * sinT
            )
            val pt2 = Triple(
                seg.x2 * cosS - seg.z2 * sinS,
                seg.y2 * cosT - (seg.z2 * cosS + seg.x2 * sinS) * sinT,
                (seg.z2 * cosS + seg.x2 * sinS) * cosT + seg.y2 * sinT
            )

            // Cull back-facing segments
            if (pt1.third <= 0 && pt2.third <= 0) continue

            var checkP1 = pt1
            var checkP2 = pt2
            // Clip segments crossing the horizon (z = 0)
            if (pt1.third > 0f && pt2.third <= 0f) {
                // Where the line crosses z = 0, this cuts off the hidden end. For example, z1 =
                // 0.4 and z2 = -0.2 give fraction 0.4/0.6 ≈ 0.67 along the segment.
                val fraction = pt1.third / (pt1.third - pt2.third)
                checkP2 = Triple(
                    pt1.first + (pt2.first - pt1.first) * fraction,
                    pt1.second + (pt2.second - pt1.second) * fraction,
                    0f
                )
            } else if (pt1.third <= 0f && pt2.third > 0f) {
                val fraction = -pt1.third / (pt2.third - pt1.third)
                checkP1 = Triple(
                    pt1.first + (pt2.first - pt1.first) * fraction,
                    pt1.second + (pt2.second - pt1.second) * fraction,
                    0f
                )
            }

            // Unit-sphere coordinates are scaled by the radius about the centre; z is not used
            // past this point.
            val px1 = checkP1.first * rad + sx
            val py1 = sy - checkP1.second * rad
            val px2 = checkP2.first * rad + sx
            val py2 = sy - checkP2.second * rad

            path.moveTo(px1, py1)
            path.lineTo(px2, py2)
        }

        // Every visible segment goes out in one stroke call.
        drawScope.drawPath(path, wireframeColor, style = Stroke(width = strokeWidth))

        // 3. 绘制大气层边缘发光 (Glow Radial Gradient)
        val glowBrush = Brush.radialGradient(
            0.88f to Color.Transparent,
            0.96f to Color.White.copy(alpha = 0.03f),
            1.0f to Color.White.copy(alpha = 0.12f),
            center = Offset(sx, sy),
            radius = rad
        )
        // The gradient stays clear inside 88% of the radius and brightens towards the rim.
        drawScope.drawCircle(brush = glowBrush, radius = rad, center = Offset(sx, sy))

        // 4. 绘制缓存边轮廓 (Globe Pixel Outlines)
        val photoColor = Color(0xFF2196F3) // 蓝色节点
        val regularSegmentsColor = baseColor.copy(alpha = 0.9f) // 实体覆盖层
        val pathWidth = drawScope.run { 0.8.dp.toPx() }

        // Both marker sets get the same rotation terms as the globe, so they turn with it; the
        // second set is drawn on top in blue.
        drawScope.drawMarkerDots(
            rad,
            sx,
            sy,
            cosS,
            sinS,
            cosT,
            sinT,
            trackSegmentsState,
            regularSegmentsColor,
            pathWidth
        )

        val photoPathWidth = drawScope.run { 0.6.dp.toPx() }
        drawScope.drawMarkerDots(
            rad,
            sx,
            sy,
            cosS,
            sinS,
            cosT,
            sinT,
            neutralTrackSegmentsState,
            photoColor.copy(alpha = 0.9f),
            photoPathWidth
        )

        // 5. 绘制城市标签
        if (cityTagsState.isEmpty()) return

        // 预过滤：只保留可见的点以计算标签轮转
        val frontTags = cityTagsState.mapNotNull { tag ->
            val proj = projectToView(cosS, sinS, cosT, sinT, tag.latitude, tag.longitude, rad)
            if (proj.visible) tag to proj else null
        }

        // 避免标签距离过近而重叠
        val visibleTags = mutableListOf<Pair<CityTagItem, ProjectedPoint>>()
        // At most five labels are chosen, and never more than the number on the front side.
        val maxVisible = minOf(5, frontTags.size)
        
        if (cityTagsState.isNotEmpty() && frontTags.isNotEmpty()) {
            val targetNames = frontTags.associate { it.first.cityName to it.second }
            // Selection starts at this index and wraps, so changing activeTagStartIndexState
            // rotates which cities get first claim on a label.
            val startIdx = activeTagStartIndexState.intValue % cityTagsState.size
            
            // 初始最小间距按半径比例计算
            val baseDist = rad * 0.15f 
            var currentDist = baseDist
            
            var tries = 0
            // Each pass rebuilds the selection from scratch. There are at most three passes, and
            // the last pass's result is kept even if it is short.
            while (visibleTags.size < maxVisible && tries < 3) {
                visibleTags.clear()
                for (i in cityTagsState.indices) {
                    if (visibleTags.size >= maxVisible) break
                    
                    // 从起始索引开始轮转
                    val safeIdx = (startIdx + i) % cityTagsState.size
                    val cityName = cityTagsState[safeIdx].cityName
                    // Cities that are not on the front side have no entry and are skipped.
                    val proj = targetNames[cityName] ?: continue
                    
                    // Overlap is measured as 3D distance between projected points, including
                    // depth.
                    val isOverlapping = visibleTags.any { prev ->
                        val dx = proj.x - prev.second.x
                        val dy = proj.y - prev.second.y
                        val dz = proj.z - prev.second.z
                        (dx * dx + dy * dy + dz * dz) < (currentDist * currentDist)
                    }
                    
                    if (!isOverlapping) {
                        visibleTags.add(cityTagsState[safeIdx] to proj)
                    }
                }
                
                // 标签数量不足时缩小间距阈值重试
                if (visibleTags.size < maxVisible) {
                    // The spacing halves on each failed pass. With rad = 300 it goes 45, then
                    // 22.5, then 11.25 px.
                    currentDist *= 0.5f  // 半数渐进削减
                    tries++
                }
            }
        }
        
        val visibleCityNames = visibleTags.map { it.first.cityName }.toSet()

        cityTagsState.forEach { city ->
            val cityName = city.cityName
            val proj = projectToView(
                cosS,
                sinS,
                cosT,
                sinT,
                city.latitude, city.longitude, rad
            )
            // Alpha moves 0.05 per frame towards its target, so a full fade in or out takes 20
            // frames.
            val curAlpha = labelFadeMap[cityName] ?: 0f

            // 背面：直接移除
            if (!proj.visible) {
                // A city on the back side loses both its alpha and its side at once, with no
                // fade-out.
                labelFadeMap.remove(cityName)
                labelPositionLeftMap.remove(cityName)
                return@forEach
            }

            val targetAlpha = if (visibleCityNames.contains(cityName)) 1.0f else 0f
            val nextAlpha = if (curAlpha < targetAlpha) {
                minOf(curAlpha + 0.05f, targetAlpha) // 淡入
            } else {
                maxOf(curAlpha - 0.05f, targetAlpha) // 淡出
            }

            if (nextAlpha > 0.0f) {
                labelFadeMap[cityName] = nextAlpha
                // 首次出现时锁定标签朝向
                if (!labelPositionLeftMap.containsKey(cityName)) {
                    // proj.x + sx < sx reduces to proj.x < 0. The side is chosen once, when the
                    // label first becomes visible, and is cleared again at alpha 0, so a label
                    // does not flip sides while it fades.
                    labelPositionLeftMap[cityName] = proj.x + sx < sx
                }
            } else {
                labelFadeMap.remove(cityName)
                labelPositionLeftMap.remove(cityName)
            }
        }

        // Cities are looked up by name. If two cities share a name, the later one wins here.
        val cityMap = cityTagsState.associateBy { it.cityName }

        // This loop reads alphas that were just updated above, so labels that are still fading out
        // are drawn too.
        labelFadeMap.forEach { (cityName, alpha) ->
            val city = cityMap[cityName] ?: return@forEach
            val proj = projectToView(
                cosS,
                sinS,
                cosT,
                sinT,
                city.latitude, city.longitude, rad
            )
            if (!proj.visible || alpha <= 0.01f) return@forEach

            // 按深度淡出
            val zFactor = (proj.z / (rad * 0.3f)).coerceIn(0f, 1f)
            val finalAlpha = alpha * zFactor
            if (finalAlpha <= 0.01f) return@forEach

            val px = sx + proj.x
            val py = sy - proj.y // Y 轴翻转

            // 文字偏移
            val tx = sx + proj.x * 1.2f
            val ty = sy - proj.y * 1.2f

            val orpColor = if (city.isPhoto) photoColor else Color.White

            // 绘制点核心
            drawScope.drawCircle(
                color = orpColor.copy(alpha = finalAlpha),
                radius = drawScope.run { 2.dp.toPx() },
                center = Offset(px, py)
            )

            // 极细引线
            drawScope.drawLine(
                color = orpColor.copy(alpha = finalAlpha * 0.6f),
                start = Offset(px, py), end = Offset(tx, ty),
                strokeWidth = drawScope.run { 1.dp.toPx() }
            )

            // 文字渲染 (NativePaint 实现文字对齐)
            drawScope.drawIntoCanvas { canvas: Canvas ->
                // 判断停靠位
                val isLeft = labelPositionLeftMap[cityName] ?: false
                // Text scales from 0.7 of 10dp at the horizon to full 10dp when z reaches rad.
                val zPct = (proj.z / rad) * 0.3f + 0.7f
                val textSize = drawScope.run { 10.dp.toPx() } * zPct

                labelPaint.textSize = textSize
                labelPaint.color = orpColor.copy(alpha = finalAlpha).toArgb()

                // 注意：根据左右，由于 NativeCanvas 绘制是以左下角为基准，左置需要精确让右端对位
                val textWidth = labelPaint.measureText(cityName)
                // For left-side labels, the text is moved left by its measured width so that its
                // right end stops 8 px short of the anchor.
                val finalX = if (isLeft) tx - textWidth - 8f else tx + 8f

                // The baseline is moved down by a third of the text size so the text sits roughly
                // centred on the anchor line.
                canvas.nativeCanvas.drawText(cityName, finalX, ty + (labelPaint.textSize / 3f), labelPaint)
            }
        }
    }

}
