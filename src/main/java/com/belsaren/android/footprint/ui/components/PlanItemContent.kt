/*
 * Renders one plan card for a lazy list: the index picks a plan from items, the shared
 * selectedPlan state marks it selected when planIds match, and a remembered click action is handed
 * to VipPlanCard.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.service.ServiceBase
import androidx.compose.runtime.remember
import com.belsaren.android.footprint.api.ApiService.SubscriptionPlan

class PlanItemContent(
    private val items: List<*>,
    private val isGoogleChannel: Boolean,
    private val selectedPlan: MutableState<SubscriptionPlan?>,
    private val googlePrices: MutableState<Map<String, ServiceBase>>,
)
{
    @Composable
    fun invoke(scope: LazyItemScope, i: Int)
    {
        // Each item must be a SubscriptionPlan; any other type throws ClassCastException here.
        val plan = items[i] as SubscriptionPlan
        val isSelected = selectedPlan.value?.planId == plan.planId
        // Keyed on plan, so the same action object is reused across recompositions until the plan
        // changes.
        val selectPlan = remember(plan) { VipPlanSelectAction(plan, selectedPlan) }
        VipPlanCard(
            plan = plan,
            selected = isSelected,
            onClick = selectPlan,
            isGoogle = isGoogleChannel
        )
    }
}
