package com.belsaren.android.footprint.map.mapbox

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * The current-location puck: a blue dot in a white ring with a soft blue halo, 24 dp across.
 */
fun createCurrentLocationMarkerBitmap(context: Context): Bitmap {
    val density = context.resources.displayMetrics.density
    val size = (24 * density).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val c = size / 2f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.argb(60, 33, 150, 243)
    canvas.drawCircle(c, c, c, paint)
    paint.color = Color.WHITE
    canvas.drawCircle(c, c, c * 0.55f, paint)
    paint.color = Color.rgb(33, 150, 243)
    canvas.drawCircle(c, c, c * 0.4f, paint)
    return bitmap
}
