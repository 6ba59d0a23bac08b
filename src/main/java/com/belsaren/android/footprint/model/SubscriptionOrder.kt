package com.belsaren.android.footprint.model

/**
 * 订阅订单
 */
data class SubscriptionOrder(
    val orderId: Int = 0,
    val outTradeNo: String = "",
    val prepayId: String = "",
    val planId: String = ""
)
