/*
 * A closed set of payment states: Processing's message defaults to empty, while Success and Error
 * must supply one.
 */
package com.belsaren.android.footprint.model

sealed class PaymentState {
    object Idle : PaymentState() // 空闲
    data class Processing(val message: String = "") : PaymentState() // 支付中/下单中
    data class Success(val message: String) : PaymentState() // 支付完成
    data class Error(val message: String) : PaymentState() // 支付失败
}
