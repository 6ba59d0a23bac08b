/*
 * A suspending handler for a StayPoint that ignores its argument and always returns null.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint

/**
 * StayPoint 的交互回调，目前不执行任何操作，返回 null。
 */
suspend fun recorderStayPointAction(stayPoint: StayPoint): Any? {
    return null
}
