/*
 * For each signal, if the state is hidden, shows a toast saying running mode was exited and calls
 * stopRunning without waiting for the returned job.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.Manager.ToastUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class StopRunningOnIdleCollector(
    private val state: MapScreenState,
    private val stopRunning: () -> Job
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        if (state.hidden.value) {
            ToastUtils.showMessage("检测到您已未收到定位更新超过5分钟。已自动退出运动模式")
            stopRunning()
        }
    }
}
