package com.belsaren.android.footprint.ui.components

/** 记录模式数据类 */
data class RecordMode(
    val index: Int,
    val name: String,
    val description: String,
    val showVipTips: Boolean
)
