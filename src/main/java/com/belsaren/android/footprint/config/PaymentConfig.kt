package com.belsaren.android.footprint.config

// 支付功能配置
// 只保留公开的订阅价格配置
internal object PaymentConfig {

    // ========== 订阅价格配置 ==========

    object SubscriptionPlans {
        /**
         * 月度订阅
         */
        const val MONTHLY_PRICE = 12

        /** 月度订阅有效期（30天，单位：毫秒） */
        const val MONTHLY_DURATION = 30L * 24 * 60 * 60 * 1000

        /**
         * 季度订阅（三个月）
         */
        const val QUARTERLY_PRICE = 30

        /** 季度订阅有效期（90天，单位：毫秒） */
        const val QUARTERLY_DURATION = 90L * 24 * 60 * 60 * 1000

        /**
         * 年度订阅
         */
        const val YEARLY_PRICE = 98

        /** 年度订阅有效期（365天，单位：毫秒） */
        const val YEARLY_DURATION = 365L * 24 * 60 * 60 * 1000
    }
}
