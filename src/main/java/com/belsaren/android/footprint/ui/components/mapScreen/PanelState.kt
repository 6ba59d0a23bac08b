package com.belsaren.android.footprint.ui.components.mapScreen

/** 今日面板的展开状态 */
enum class PanelState { COLLAPSED, EXPANDED }
