// Stand-in for Google ML Kit text recognition (com.google.mlkit, not served by any registry):
// recognised text as blocks of lines, each line with its text and its box on the image.
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text(val text: String, val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>) {
        val text: String get() = lines.joinToString("\n") { it.text }
    }

    class Line(val text: String, val boundingBox: Rect?)
}
