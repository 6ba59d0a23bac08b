package com.belsaren.android.footprint.ui.components.mapScreen

/** 分享对话框的导出方式：地图截图、3D 轨迹卡片、地图+海拔卡片 */
enum class MapExportMode { SCREENSHOT, TRAJECTORY_3D, MAP_WITH_ELEVATION }
