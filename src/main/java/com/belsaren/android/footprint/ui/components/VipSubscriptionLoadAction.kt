/*
 * Fetches the subscription plans in a coroutine and writes the outcome into shared Compose states:
 * the list and a default selection on success, or an error message on failure. The loading flag is
 * set before the request and reset in finally, so success, failure and cancellation all end with
 * it reset.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.api.ApiService
import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.api.ApiService.SubscriptionPlan
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * 加载订阅套餐列表，并默认选中一个套餐
 */
class VipSubscriptionLoadAction(
    private val context: Context,
    private val isLoadingPlans: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val plans: MutableState<List<SubscriptionPlan>>,
    private val selectedPlan: MutableState<SubscriptionPlan?>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            DialogStateController.setFlagState(isLoadingPlans, true)
            loadError.value = null
            val result = ApiService.getSubscriptionPlans()
            // The default prefers a 365-day plan: periods 30, 365, 90 pick the 365 plan; periods
            // 30, 90 pick the 30 plan; an empty list leaves selectedPlan null.
            result.fold(
                onSuccess = { fetched: List<SubscriptionPlan> ->
                plans.value = fetched
                // 默认选中 365 天套餐，没有则取第一个
                selectedPlan.value = fetched.find { it.periodDays == 365 } ?: fetched.firstOrNull()
            },
                onFailure = { e ->
                loadError.value = e.message ?: context.getString(R.string.vip_load_failed_default)
            })
        } catch (e: CancellationException) {
            // Rethrowing lets cancellation stop the coroutine rather than being shown as a load
            // error by the branch below.
            throw e
        } catch (e: Exception) {
            // Exceptions thrown outside the Result get the same fallback message as a failed
            // result.
            loadError.value = e.message ?: context.getString(R.string.vip_load_failed_default)
        } finally {
            DialogStateController.setFlagState(isLoadingPlans, false)
        }
    }
}
