package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.service.ServiceBase
import com.belsaren.android.footprint.service.impl.WechatPaymentService
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the list in a fixed order: the benefits card, one row per plan in state, the purchase
 * buttons, an optional payment-result row and the agreement row.
 */
class VipSubscriptionLazyListBuilder(
    private val state: MutableState<List<ApiService.SubscriptionPlan>>,
    private val state2: MutableState<ApiService.SubscriptionPlan?>,
    private val state3: MutableState<Map<String, ServiceBase>>,
    private val context: Context,
    private val userDataManager: UserManager,
    private val userService: WechatPaymentService,
    private val state4: () -> Unit,
    private val state5: MutableState<PaymentState>,
    private val state6: MutableState<() -> Unit>,
    private val state7: MutableState<Boolean>,
    private val state8: MutableState<Boolean>,
    private val state9: MutableState<String>,
    private val state10: MutableState<String>,
    private val state11: MutableState<() -> Unit>,
    private val scope: CoroutineScope,
    private val state12: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { VipBenefitsCard() }
        // Rows get no key, so they are identified by position.
        val value = this.state.value
        val planItem = PlanItemContent(value, false, this.state2, this.state3)
        scope.items(value.size) { i -> planItem.invoke(this, i) }

        val function4 = VipSubscriptionPurchaseButtons(
            this.context,
            this.userDataManager,
            this.userService,
            this.state4,
            false,
            this.state5,
            this.state2,
            this.state3,
            this.state,
            this.state6,
            this.state7,
            this.state8,
            this.state9,
            this.state10,
            this.state11
        )

        scope.item { function4.invoke(this) }
        // The payment row is added only while state8 is false, and only for Error or Success; null
        // or other states add nothing.
        val value2 = this.state5.value
        if (!this.state8.value) {
            if (value2 is PaymentState.Error) {
                val content = VipPaymentErrorCard(
                    value2
                )
                scope.item { content.invoke(this) }
            } else if (value2 is PaymentState.Success) {
                val content2 = PaymentStateCardContent(
                    value2
                )
                scope.item { content2.invoke(this) }
            }
        }

        val content3 = AgreementTextContent(this.context, false)

        scope.item { content3.invoke(this) }
    }
}
