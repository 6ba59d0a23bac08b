/*
 * Builds and memoizes small map-marker bitmaps: a 48x48 circle style chosen by type, optionally
 * placed on a wider, taller bitmap with an outlined bold label below. Results live in a
 * process-wide map, so the first call for a key draws and later calls return that same Bitmap
 * instance, meaning any change a caller makes to it shows up for every later caller.
 */
package markers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.graphics.createBitmap
import androidx.core.graphics.toColorInt
import kotlin.math.max

object MarkerIconFactory {
    // Cache of final bitmaps, label included
    private val cache = mutableMapOf<String, Bitmap>()

    /**
     * Memoized marker icon builder.
     * type: 1 draws the own-location marker, 2 the selected marker, anything else a plain marker.
     * label: text drawn under the marker; longer than 14 characters is cut and ends in an ellipsis.
     */
    fun createMarkerIcon(type: Int, category: String, label: String): Bitmap {
        val key = "v2|$category|$label|$type"
        // A hit returns the stored instance without redrawing.
        cache[key]?.let { return it }

        val size = 48
        val bmp = createBitmap(size, size)
        val canvas = Canvas(bmp)
        // The radius is 24, the bitmap's center; the circle radii below are fixed pixels, not
        // fractions of size.
        val radius = size / 2f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        when (type) {
            1 -> {
                paint.color = "#E3F2FD".toColorInt()
                canvas.drawCircle(radius, radius, 12f, paint)
                paint.style = Paint.Style.STROKE
                paint.color = "#2196F3".toColorInt()
                paint.strokeWidth = 4f
                // The 4px stroke is centered on the filled circle's edge, so the blue ring spans
                // radii 10 to 14.
                canvas.drawCircle(radius, radius, 12f, paint)
                // The paint is still in STROKE mode from the ring; without this reset the white
                // dot would be drawn as an outline.
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                canvas.drawCircle(radius, radius, 4.8f, paint)
            }
            2 -> {
                paint.color = "#F44336".toColorInt()
                canvas.drawCircle(radius, radius, 12f, paint)
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                canvas.drawCircle(radius, radius, 6f, paint)
            }
            else -> {
                paint.color = Color.WHITE
                canvas.drawCircle(radius, radius, 9.6f, paint)
                paint.style = Paint.Style.STROKE
                paint.color = "#9E9E9E".toColorInt()
                paint.strokeWidth = 3f
                canvas.drawCircle(radius, radius, 9.6f, paint)
            }
        }

        // Compose final bitmap with label underneath
        var finalBmp = bmp
        // An empty label leaves the plain 48x48 icon as the result.
        if (label.isNotEmpty()) {
            val textSize = 28f
            val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                this.textSize = textSize
                textAlign = Paint.Align.CENTER
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                style = Paint.Style.STROKE
                strokeWidth = 6f
                strokeJoin = Paint.Join.ROUND
            }
            val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.BLACK
                this.textSize = textSize
                textAlign = Paint.Align.CENTER
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                style = Paint.Style.FILL
            }
            // The text is measured after truncation. For example, a 20-character label becomes its
            // first 14 characters plus an ellipsis, and the width is sized to that.
            val measured = fillPaint.measureText(if (label.length > 14) label.substring(0, 14) + "\u2026" else label)
            val padding = 15f
            // The width never drops below the icon's 48px; a measured width of 100 gives 100 + 30
            // = 130.
            val labelWidth = max(bmp.width.toFloat(), measured + padding * 2).toInt()
            // 48 icon + 6 gap + 28 text + 12 bottom room = 94px tall.
            val labelHeight = (bmp.height + 6f + textSize + 12f).toInt()

            val labeledBmp = createBitmap(labelWidth, labelHeight)
            val labeledCanvas = Canvas(labeledBmp)

            // This centers the icon. At width 130 it starts at x = 41.
            val iconLeft = (labelWidth - bmp.width) / 2f
            labeledCanvas.drawBitmap(bmp, iconLeft, 0f, null)

            val centerX = labelWidth / 2f
            // ascent() is negative, so subtracting it pushes the baseline down until the text's
            // top sits 6px below the icon.
            val textBaseline = bmp.height + 6f - fillPaint.ascent()
            val displayText = if (label.length > 14) label.substring(0, 14) + "\u2026" else label

            // The white 6px stroke goes first as a halo; drawing it after the fill would paint
            // over the black glyphs.
            labeledCanvas.drawText(displayText, centerX, textBaseline, strokePaint)
            labeledCanvas.drawText(displayText, centerX, textBaseline, fillPaint)

            finalBmp = labeledBmp
        }

        // The labeled or plain result is stored, whichever was produced.
        cache[key] = finalBmp
        return finalBmp
    }
}
