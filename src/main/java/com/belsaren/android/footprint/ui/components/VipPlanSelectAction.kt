/*
 * Stores its plan into the shared selectedPlan state each time it is invoked, replacing any
 * earlier choice.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.api.ApiService.SubscriptionPlan

/**
 * 选中指定套餐
 */
class VipPlanSelectAction(
    private val plan: SubscriptionPlan,
    private val selectedPlan: MutableState<SubscriptionPlan?>,
) : () -> Unit {

    override fun invoke() {
        selectedPlan.value = plan
    }
}
