/*
 * Adapts an OCR task's success and failure listeners to one callback: results pass through
 * unchanged, while failures are logged and delivered as null.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

/**
 * 异步回调封装器
 */
class TrainOcrCallback(private val callback: (Any?) -> Unit) : OnSuccessListener<Any?>, OnFailureListener {
    
    override fun onSuccess(visionText: Any?) {
        callback(visionText)
    }
    
    override fun onFailure(e: Exception) {
        Log.e("TrainOCRManager", "OCR Recognition failed", e)
        callback(null)
    }
}
