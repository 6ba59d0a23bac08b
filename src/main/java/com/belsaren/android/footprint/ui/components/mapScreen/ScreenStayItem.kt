package com.belsaren.android.footprint.ui.components.mapScreen

/**
 * 停留点及其在轨迹上对应的屏幕顶点。
 */
data class ScreenStayItem(val stay: StayPoint, val vertex: Projected3DVertex)
