// Stand-in for Google ML Kit (com.google.mlkit, not served by any registry): an image handed to a
// recogniser. Only the members the app calls.
package com.google.mlkit.vision.common

import android.content.Context
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val uri: Uri, val bytes: ByteArray) {
    companion object {
        /** Like ML Kit, fails with IOException when the file cannot be read. */
        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw IOException("cannot open $uri")
            return InputImage(uri, bytes)
        }
    }
}
