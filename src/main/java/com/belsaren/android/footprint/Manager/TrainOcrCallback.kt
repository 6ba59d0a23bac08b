package com.belsaren.android.footprint.Manager

import android.util.Log
import v0.e_2
import v0.f

/**
 * 异步回调封装器
 */
class TrainOcrCallback(private val callback: (Any?) -> Unit) : f, e_2 {
    
    override fun c(visionText: Any?) {
        callback(visionText)
    }
    
    override fun e(e: Exception) {
        Log.e("TrainOCRManager", "OCR Recognition failed", e)
        callback(null)
    }
}
