package com.belsaren.android.footprint.service

import android.content.Context

/** Price details of one store product; the callers keep them as [ServiceBase]. */
typealias ProductPriceDetails = ServiceBase

/**
 * 支付服务接口
 */
interface PaymentService {
    /**
     * Calls onResult synchronously with an empty map, before this call returns.
     */
    fun queryProductPrices(
        context: Context,
        productIds: List<String>,
        onResult: (Map<String, ProductPriceDetails>) -> Unit
    ) {
        // 默认实现不查询价格，直接返回空结果
        onResult(emptyMap())
    }
}
