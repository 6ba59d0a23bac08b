/*
 * Routes a transmit outcome: success hands the result to the wrapped action, while failure logs
 * the error message and clears the manager's keep-alive callback.
 */
package com.belsaren.android.footprint.location

import tasks.ErrorListener
import tasks.ResultListener

// 发送结果的成功/失败回调
class TxResultCallback(private val target: Any) : ResultListener,
    ErrorListener {
    override fun onResult(result: Any?) {
        (target as LineDrawerOrTxLogAction).invoke(result)
    }

    override fun onError(e: Exception) {
        val m = target as FusedLocationManager
        m.manager.writeLogAsync("FA: TX-ERR "+e.message)
        m.keepAliveCallback=null
    }
}
