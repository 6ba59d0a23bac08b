package com.belsaren.android.footprint.model

/**
 * 原生支付下单响应
 */
data class NativeOrderResponse(
    val orderId: Int,
    val outTradeNo: String,
    val codeUrl: String,
    val planId: String,
    val durationDays: Int = 30
)
