/*
 * Renders one frame of a rotating dot globe with fading city labels, used as a Compose draw
 * lambda. Each point is rotated about the vertical axis by rotation, then about the horizontal
 * axis by orbitAngle, and only points facing the viewer (z2 > 0) are drawn. Three dot passes run
 * in a fixed order, so later colours paint over earlier ones. Labels are picked by greedy spacing,
 * then faded in steps kept in the caller-owned alphas and labelOnLeft maps, which must be the same
 * instances on every frame for the fade to continue.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Paint
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sin

/**
 * The maps, frameTime and labelOffset persist between frames, while the list and angle fields are
 * fixed per instance. textPaint is mutated on every label draw.
 */
class SatelliteSkyDrawer(
    val rotation: Float,
    val satellites: List<GlobePoint>,
    val labels: List<CityTagItem>,
    val alphas: ConcurrentHashMap<String, Float>,
    val frameTime: MutableLongState,
    val orbitAngle: MutableFloatState,
    val primaryColor: Color,
    val secondaryColor: Color,
    val labelOffset: MutableIntState,
    val labelOnLeft: ConcurrentHashMap<String, Boolean>,
    val textPaint: Paint,
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        // Read frameTime so the drawing is invalidated on each frame
        frameTime.longValue

        val w = scope.size.width
        val h = scope.size.height
        // An empty canvas draws nothing, and the label maps are left untouched.
        if (w <= 0f || h <= 0f) return

        // For example, w=1080, h=2000 and a density of 3 give tabHeight=324, cy=(2000-324)/2=838
        // and r=540*0.85=459.
        val r = minOf(w, h) / 2f * 0.85f
        val cx = w / 2f
        val tabHeight = scope.run { 108.dp.toPx() }
        val cy = (h - tabHeight) / 2f

        val cosX = cos(orbitAngle.floatValue)
        val sinX = sin(orbitAngle.floatValue)
        val cosY = cos(rotation)
        val sinY = sin(rotation)

        for (p in satellites) {
            if (p.isVisited) continue
            if (p.isPhotoVisited) continue
            // This step rotates about Y by rotation, and the next two rotate the result about X by
            // orbitAngle. Screen y is flipped with cy - y1*r.
            val x1 = p.x * cosY - p.z * sinY
            val z1 = p.x * sinY + p.z * cosY
            val y1 = p.y * cosX - z1 * sinX
            val z2 = p.y * sinX + z1 * cosX

            if (z2 > 0f) {
                // If z2 stays within 1, the radius runs from 1.2 px at the edge to 1.8 px facing
                // the viewer, so nearer dots look slightly larger.
                val alpha = 0.8f + z2 * 0.4f
                val size = 3f * alpha/2

                scope.drawCircle(
                    color = primaryColor,
                    radius = size,
                    center = Offset(cx + x1 * r, cy - y1 * r)
                )
            }
        }

        // This pass runs after the unvisited pass, so visited dots are drawn above it.
        for (p in satellites) {
            if (!p.isVisited) continue
            val x1 = p.x * cosY - p.z * sinY
            val z1 = p.x * sinY + p.z * cosY
            val y1 = p.y * cosX - z1 * sinX
            val z2 = p.y * sinX + z1 * cosX

            if (z2 > 0f) {
                val alpha = 0.8f + z2 * 0.4f
                val size = 3f * alpha/2

                scope.drawCircle(
                    color = secondaryColor,
                    radius = size,
                    center = Offset(cx + x1 * r, cy - y1 * r)
                )
            }
        }

        val photoColor = Color(0xFF2196F3L)

        for (p in satellites) {
            // A point that is both visited and photo-visited was already drawn in secondaryColor,
            // so it is skipped here.
            if (!p.isPhotoVisited || p.isVisited) continue
            val x1 = p.x * cosY - p.z * sinY
            val z1 = p.x * sinY + p.z * cosY
            val y1 = p.y * cosX - z1 * sinX
            val z2 = p.y * sinX + z1 * cosX

            if (z2 > 0f) {
                val alpha = 0.8f + z2 * 0.4f
                val size = 3f * alpha / 2

                scope.drawCircle(
                    color = photoColor,
                    radius = size,
                    center = Offset(cx + x1 * r, cy - y1 * r)
                )
            }
        }

        if (labels.isNotEmpty()) {
            data class Proj(val label: CityTagItem, val x: Float, val y: Float, val z: Float)

            val projected = labels.mapNotNull { label ->
                val proj = project(rotation, orbitAngle, label.latitude, label.longitude,r)
                if (proj.visible) Proj(label, proj.x, proj.y, proj.z) else null
            }

            // Greedy selection of labels spaced at least threshold apart; the last attempt is kept
            val selected = mutableListOf<Proj>()
            // At most five labels are shown at once. Fewer are shown when fewer are on the visible
            // side.
            val sampleCount = minOf(5, projected.size)
            if (labels.isNotEmpty() && projected.isNotEmpty()) {
                val projByName = projected.associateBy { it.label.cityName }
                // The walk starts at labelOffset and wraps around, so changing labelOffset changes
                // which labels win a crowded area.
                val offset = labelOffset.intValue % labels.size
                // With r=400, the three attempts use spacing of 60, 30 and 15 px. When all three
                // fall short, the last partial selection is kept.
                var threshold = r * 0.15f
                for (attempt in 0 until 3) {
                    selected.clear()
                    for (i in labels.indices) {
                        val idx = (offset + i) % labels.size
                        val p = projByName[labels[idx].cityName] ?: continue
                        // Check greedily: p independent from all selected
                        val independent = selected.all { s ->
                            val dx = p.x - s.x; val dy = p.y - s.y; val dz = p.z - s.z
                            // The distance is measured in projected 3D space, so labels at
                            // different depths can pass even when they overlap on screen.
                            !(dx * dx + dy * dy + dz * dz < threshold * threshold)
                        }
                        if (independent) selected.add(p)
                        if (selected.size >= sampleCount) break
                    }
                    if (selected.size >= sampleCount) {
                        break
                    }
                    threshold *= 0.5f  // reduce threshold, retry
                }
            }
            val visibleNames = selected.map { it.label.cityName }.toSet()

            // Move alphas toward their targets
            for (label in labels) {
                val name = label.cityName
                val proj = project(rotation, orbitAngle, label.latitude, label.longitude,r)
                val currentAlpha = alphas[name] ?: 0f
                // Labels that turn to the back side are dropped at once, with no fade-out.
                if (!proj.visible) {
                    alphas.remove(name)
                    labelOnLeft.remove(name)
                    continue
                }
                val targetAlpha = if (name in visibleNames) 1f else 0f
                val nextAlpha = if (currentAlpha < targetAlpha) {
                    // The alpha moves 0.05 per frame, so a full fade in or out takes 20 frames.
                    // Labels with the same cityName share one entry.
                    minOf(currentAlpha + 0.05f, targetAlpha)
                } else {
                    maxOf(currentAlpha - 0.05f, targetAlpha)
                }
                if (nextAlpha > 0f) {
                    alphas[name] = nextAlpha
                    // First appearance: determine left/right from face geometry
                    if (!labelOnLeft.containsKey(name)) {
                        // This is true when proj.x < 0, so labels on the left half put their text
                        // to the left. The side stays fixed until the entry is removed, which
                        // keeps text from flipping while it rotates.
                        labelOnLeft[name] = proj.x+cx < cx
                    }
                } else {
                    alphas.remove(name)
                    labelOnLeft.remove(name)
                }
            }

            // Render all labels with alpha > min threshold
            val labelByName = labels.associateBy { it.cityName }
            for ((name, alpha) in alphas) {
                val label = labelByName[name] ?: continue
                val proj = project(rotation, orbitAngle, label.latitude, label.longitude,r)
                if (!proj.visible) continue

                // This fades labels near the limb. With r=400, z=60 gives 0.5, and z >= 120 gives
                // full alpha.
                var depthFactor = proj.z / (r * 0.3f) // proj.z is in pixels
                if (depthFactor > 1f) depthFactor = 1f
                if (depthFactor < 0f) depthFactor = 0f
                val finalAlpha = alpha * depthFactor
                if (finalAlpha <= 0.01f) continue

                val px = cx + proj.x
                val py = cy - proj.y

                val baseColor = if (label.isPhoto) photoColor else Color.White
                val labelColor = baseColor.copy(alpha = finalAlpha)
                val lineColor = baseColor.copy(alpha = finalAlpha * 0.6f)

                scope.drawCircle(color = labelColor, radius = scope.run { 2.dp.toPx() }, center = Offset(px, py))

                // The leader line runs radially outward from the point to 1.2 times its offset
                // from the centre.
                val lineEndX = cx + proj.x * 1.2f
                val lineEndY = cy - proj.y * 1.2f
                scope.drawLine(
                    color = lineColor,
                    start = Offset(px, py),
                    end = Offset(lineEndX, lineEndY),
                    strokeWidth = scope.run { 1.dp.toPx() }
                )

                val canvas = scope.drawContext.canvas
                val isLeft = labelOnLeft[name] ?: false
                // Text scales from 0.7 at z=0 to 1.0 at z=r.
                val depthScale = proj.z / r * 0.3f + 0.7f
                textPaint.textSize = scope.run { 10.dp.toPx() } * depthScale
                textPaint.color = labelColor.toArgb()
                val textWidth = textPaint.measureText(name)
                // Left-side text is placed to end 8 px before the line end. Right-side text starts
                // 8 px after it.
                val tx = if (isLeft) lineEndX - textWidth - 8f else lineEndX + 8f
                // Moving the baseline down by a third of the text size roughly centres the glyphs
                // on the line end.
                val ty = lineEndY + textPaint.textSize / 3f
                canvas.nativeCanvas.drawText(name, tx, ty, textPaint)
            }
        }

        // Rim glow
        scope.drawCircle(
            brush = Brush.radialGradient(
                0.9f to Color.Transparent,
                1.0f to Color.White.copy(alpha = 0.15f),
                center = Offset(cx, cy),
                radius = r
            ),
            radius = r,
            center = Offset(cx, cy)
        )
    }
}
