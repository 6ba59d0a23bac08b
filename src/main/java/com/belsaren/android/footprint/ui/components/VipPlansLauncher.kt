/*
 * Starts loading the subscription plans in the hosting activity's lifecycle coroutine scope. It
 * hands every state holder to a fresh VipPlansLoader, which fills them in. Because lifecycleScope
 * is used, the load is cancelled if the activity is destroyed.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.service.ServiceBase
import com.belsaren.android.footprint.service.impl.WechatPaymentService
import kotlinx.coroutines.launch

internal class VipPlansLauncher(
    private val context: Context,
    private val paymentService: WechatPaymentService,
    private val isLoadingPlans: androidx.compose.runtime.MutableState<Boolean>,
    private val loadError: androidx.compose.runtime.MutableState<String?>,
    private val plans: androidx.compose.runtime.MutableState<List<ApiService.SubscriptionPlan>>,
    private val selectedPlan: androidx.compose.runtime.MutableState<ApiService.SubscriptionPlan?>,
    private val googlePrices: androidx.compose.runtime.MutableState<Map<String, ServiceBase>>,
) {
    /**
     * If the context is not a ComponentActivity, nothing is launched and all states keep their
     * current values.
     */
    internal fun start() {
        (context as? ComponentActivity)?.lifecycleScope?.launch {
            VipPlansLoader(
                context, paymentService, 
                isLoadingPlans, loadError, 
                plans, selectedPlan, googlePrices
            ).load()
        }
    }
}
