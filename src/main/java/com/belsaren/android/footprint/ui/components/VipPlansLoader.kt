/*
 * Fetches subscription plans and writes the loading flag, error, plan list, default selection and
 * store prices into Compose states owned by the caller. A successful fetch also starts a
 * membership check, whose messages appear as colored toasts. It then asks the payment service for
 * the prices of every plan id. Failures, whether returned in the result or thrown, end up as a
 * message in loadError.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import com.belsaren.android.footprint.Manager.MembershipCheckManager
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.model.VersionConfig
import com.belsaren.android.footprint.service.ServiceBase
import com.belsaren.android.footprint.service.impl.WechatPaymentService

internal class VipPlansLoader(
    private val context: Context,
    private val paymentService: WechatPaymentService,
    private val isLoadingPlans: androidx.compose.runtime.MutableState<Boolean>,
    private val loadError: androidx.compose.runtime.MutableState<String?>,
    private val plans: androidx.compose.runtime.MutableState<List<ApiService.SubscriptionPlan>>,
    private val selectedPlan: androidx.compose.runtime.MutableState<ApiService.SubscriptionPlan?>,
    private val googlePrices: androidx.compose.runtime.MutableState<Map<String, ServiceBase>>
) {
    internal suspend fun load() {
        try {
            // Resetting the error before the request means a retry clears the previous error.
            isLoadingPlans.value = true
            loadError.value = null

            val result = ApiService.getSubscriptionPlans()
            if (result.isSuccess) {
                MembershipCheckManager.getInstance(context).checkMembershipStatus(
                    onResult = { initialized, loaded, message -> logMessage(initialized, loaded, message) },
                    onVersionCheck = { config -> onConfigLoaded(config) }
                )

                // 更新套餐列表
                val response = result.getOrThrow()
                plans.value = response
                // The yearly plan is preferred. With plans of 30 and 365 days, the 365-day plan is
                // chosen. Without a yearly plan the first plan is used, and an empty list leaves
                // the selection null.
                selectedPlan.value = response.find { it.periodDays == 365 } ?: response.firstOrNull()

                // 查询Google Play商品价格
                val productIds = response.map { it.planId }
                paymentService.queryProductPrices(context, productIds) { prices ->
                    updateGooglePrices(googlePrices, prices)
                }
            } else {
                loadError.value = result.exceptionOrNull()?.message
                    ?: context.getString(R.string.vip_load_failed_default)
            }
        } catch (e: Exception) {
            loadError.value = e.message ?: context.getString(R.string.vip_load_failed_default)
        } finally {
            // This runs on success, on a failed result and on an exception, so the loading flag is
            // always cleared when load finishes.
            isLoadingPlans.value = false
        }
    }

    companion object {
        internal fun updateGooglePrices(
            state: androidx.compose.runtime.MutableState<Map<String, ServiceBase>>,
            prices: Map<String, ServiceBase>,
        ) {
            // The price map is replaced as a whole, not merged with earlier prices.
            state.value = prices
        }
        internal fun onConfigLoaded(config: VersionConfig) {
        }
        internal fun logMessage(initialized: Boolean, loaded: Boolean, message: String) {
            // A toast appears when loaded is true, or when initialized is false. The case where
            // initialized is true but loaded is false shows nothing.
            if (loaded) {
                ToastUtils.showColoredMessage(message)
            } else if (!initialized) {
                ToastUtils.showColoredMessage(message)
            }
        }
    }
}
