package com.belsaren.android.footprint.map.tencent

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import kotlin.math.max

/**
 * Great-circle distance in meters between two WGS-style degree coordinates, using a mean Earth
 * radius of 6,371 km. For example, 1° of latitude at the same longitude gives about 111,195 m.
 */
fun haversineDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val R = 6371000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
            Math.sin(dLon / 2) * Math.sin(dLon / 2)
    // The atan2 form keeps precision for very short distances, where a is close to 0.
    val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    return R * c
}

fun createCircleIcon(color: Int): Bitmap {
    // The diameter is 20 dp. At density 3 that is 60 px.
    val size = (20 * Resources.getSystem().displayMetrics.density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint().apply {
        this.color = color
        isAntiAlias = true
    }
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    paint.style = Paint.Style.STROKE
    paint.color = Color.WHITE
    paint.strokeWidth = 2f * Resources.getSystem().displayMetrics.density
    // The stroke is centred on the path, so the radius shrinks by half the stroke width to keep
    // the white ring inside the bitmap. At density 3 the stroke is 6 px and the radius is 27 px.
    canvas.drawCircle(size / 2f, size / 2f, size / 2f - paint.strokeWidth / 2, paint)
    return bitmap
}

/**
 * Draws a circle on top and the name below it, in a translucent rounded box. The bitmap width fits
 * whichever of the two is wider.
 */
fun createLabelIcon(color: Int, name: String): Bitmap {
    val density = Resources.getSystem().displayMetrics.density
    val circleSize = (18 * density).toInt()
    val paint = Paint().apply {
        isAntiAlias = true
        textSize = 12 * density
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    val textWidth = paint.measureText(name)
    val fontMetrics = paint.fontMetrics
    val textHeight = fontMetrics.bottom - fontMetrics.top
    val paddingF = 4 * density
    val padding = paddingF.toInt()
    // At density 2: circleSize is 36 and padding is 8, so the width is 16 + max(36, text width).
    // The height is 3 × 8 + text height + 36.
    val width = padding * 2 + max(circleSize, textWidth.toInt())
    val height = padding * 3 + (textHeight.toInt() + circleSize)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    paint.color = color
    paint.style = Paint.Style.FILL
    val cx = width / 2f
    val cy = circleSize / 2f + padding
    canvas.drawCircle(cx, cy, circleSize / 2f, paint)
    paint.color = Color.WHITE
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 2f * density
    canvas.drawCircle(cx, cy, circleSize / 2f - paint.strokeWidth / 2f, paint)
    paint.style = Paint.Style.FILL
    // Black at about 50% alpha, behind the white text.
    paint.color = Color.parseColor("#80000000")
    val textX = (width - textWidth) / 2f
    // fontMetrics.top is negative, so subtracting it puts the top of the glyphs at circleSize + 2
    // × padding, inside the rounded box.
    val textY = circleSize + padding * 2f - fontMetrics.top
    canvas.drawRoundRect(
        RectF(
            textX - paddingF, circleSize + padding * 1.5f,
            (width + textWidth) / 2f + paddingF, circleSize + padding * 2.5f + textHeight
        ),
        paddingF, paddingF, paint
    )
    paint.color = Color.WHITE
    paint.style = Paint.Style.FILL
    canvas.drawText(name, textX, textY, paint)
    return bitmap
}

/**
 * Parses "0x"/"#" hex into an ARGB int; 8 digits keep their own alpha and ignore the alpha
 * argument, 6 digits take alpha from it, e.g. 0.5 and "#00FF00" give 0x7F00FF00.
 */
fun argbColor(alpha: Double, hexString: String): Int {
    val c = hexString.removePrefix("0x").removePrefix("#")
    val a = (alpha * 255).toInt()
    return try {
        when {
            // An 8-digit value can exceed Int range, so it is parsed as Long and narrowed, keeping
            // the same 32 bits.
            c.length == 8 -> c.toLong(16).toInt()
            // Any other length, or invalid hex caught below, falls back to red with the requested
            // alpha.
            c.length == 6 -> (a shl 24) or c.toLong(16).toInt()
            else -> (a shl 24) or 0xFF0000
        }
    } catch (e: Exception) {
        (a shl 24) or 0xFF0000
    }
}
