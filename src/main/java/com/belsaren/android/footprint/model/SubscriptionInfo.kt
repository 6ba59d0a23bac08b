package com.belsaren.android.footprint.model

/**
 * 订阅信息
 */
data class SubscriptionInfo(
    val id: Int = 0,
    val planName: String = "",
    val planCode: String = "",
    val status: String = "",
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val isActive: Boolean = false,
    val daysRemaining: Int = 0
)
