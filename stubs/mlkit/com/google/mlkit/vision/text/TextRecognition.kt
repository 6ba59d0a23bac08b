// Stand-in for Google ML Kit text recognition (com.google.mlkit, not served by any registry). It
// hands the image to Debian's Tesseract engine (`tesseract`, simplified Chinese data chi_sim) and
// returns what it read as ML Kit's Text: one block per Tesseract block, one line per Tesseract
// line, a line split where its words stand far apart (ML Kit reads those as lines of their own).
// A failure of the engine (missing, unreadable image) is the Task's failure.
package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

interface TextRecognizerOptionsInterface

interface TextRecognizer : java.io.Closeable {
    fun process(image: InputImage): Task<Text>
    override fun close() {}
}

object TextRecognition {
    private val engine = Executors.newSingleThreadExecutor { Thread(it, "tesseract").apply { isDaemon = true } }

    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> = Tasks.call(engine) { recognise(image.bytes) }
    }

    private fun recognise(bytes: ByteArray): Text {
        val file = File.createTempFile("ocr", ".img")
        try {
            file.writeBytes(bytes)
            val process = ProcessBuilder("tesseract", file.path, "stdout", "-l", "chi_sim", "tsv").start()
            val tsv = process.inputStream.bufferedReader().readText()
            val error = process.errorStream.bufferedReader().readText()
            if (process.waitFor() != 0) throw IOException("tesseract failed: $error")
            return fromTsv(tsv)
        } finally {
            file.delete()
        }
    }

    /** Tesseract's TSV: level, page, block, paragraph, line, word, left, top, width, height, conf, text. */
    private fun fromTsv(tsv: String): Text {
        val words = tsv.lineSequence().drop(1).map { it.split('\t') }
            .filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
            .map { Word(it[2], "${it[2]}/${it[3]}/${it[4]}", it[11].trim(), it[6].toInt(), it[7].toInt(), it[8].toInt(), it[9].toInt()) }
            .toList()
        val blocks = words.groupBy { it.block }.values.map { blockWords ->
            Text.TextBlock(blockWords.groupBy { it.line }.values.flatMap { split(it) })
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }

    /** One Tesseract line as ML Kit lines: a gap wider than twice the line's height starts another. */
    private fun split(words: List<Word>): List<Text.Line> {
        val height = words.maxOf { it.height }
        val runs = mutableListOf(mutableListOf(words.first()))
        words.zipWithNext { a, b ->
            if (b.left - (a.left + a.width) > 2 * height) runs.add(mutableListOf(b)) else runs.last().add(b)
        }
        return runs.map { run ->
            // Chinese words join as they are; a space stays only between two Latin words or numbers.
            val text = StringBuilder()
            run.forEach { w ->
                if (text.isNotEmpty() && latin(text.last()) && latin(w.text.first())) text.append(' ')
                text.append(w.text)
            }
            Text.Line(text.toString(), Rect(run.minOf { it.left }, run.minOf { it.top },
                run.maxOf { it.left + it.width }, run.maxOf { it.top + it.height }))
        }
    }

    private fun latin(c: Char) = c.code < 128 && c.isLetterOrDigit()

    private class Word(val block: String, val line: String, val text: String, val left: Int, val top: Int, val width: Int, val height: Int)
}
