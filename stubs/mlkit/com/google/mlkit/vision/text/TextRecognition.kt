// Stand-in for Google ML Kit text recognition (com.google.mlkit, not served by any registry). There
// is no recognition engine here: process() answers with a failed Task, as ML Kit does when its
// model is unavailable, so the app takes its "recognition failed" path.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

interface TextRecognizerOptionsInterface

interface TextRecognizer {
    fun process(image: InputImage): Task<Text>
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> =
            Tasks.forException(IllegalStateException("ML Kit text recognition is not available in this build"))
    }
}
