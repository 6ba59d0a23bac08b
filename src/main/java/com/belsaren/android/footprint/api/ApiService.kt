package com.belsaren.android.footprint.api

import com.belsaren.android.footprint.model.VersionConfig

class ApiService {
    data class LoginResponse(
        val bearerToken: String,
        val refreshToken: String,
        val tokenType: String,
        val expiresIn: Int,
        val refreshExpiresIn: Int,
        val user: UserInfo
    )

    /**
     * Price is held in both units: priceCent 1990 matches priceYuan 19.9. The class keeps whatever
     * pair it is given.
     */
    data class SubscriptionPlan(
        val planId: String,
        val code: String,
        val name: String,
        val description: String,
        val periodDays: Int,
        val priceCent: Int,          // 分
        val priceYuan: Double,       // 元
        val active: Boolean          // 是否可用
    )

    data class GuestOrderResponse(
        val orderId: Int,            // 订单ID
        val outTradeNo: String,      // 商户订单号
        val prepayId: String,        // 预支付ID
        val planId: String,
        val durationDays: Int
    )

    /**
     * versionConfig defaults to null, so a status built without it carries no version settings.
     */
    data class GuestMembershipStatus(
        val isVip: Boolean,                  // false=过期, true=有效
        val expireTime: Long,
        val daysRemaining: Int,              // 剩余天数
        val versionConfig: VersionConfig? = null  // 版本配置
    )

    /**
     * subscriptionEndAt defaults to 0 when no end time is supplied.
     */
    data class PaymentStatusResult(
        val orderStatus: String,
        val tradeState: String,
        val tradeStateDesc: String,
        val transactionId: String,           // 交易号
        val successTime: String,             // 成功时间
        val subscriptionUpdated: Boolean,    // 会员权益是否已更新
        val isPaid: Boolean,                 // 是否已支付
        val subscriptionEndAt: Long = 0      // 到期时间
    )
}
