package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.service.ServiceMarker
import concurrency.CoroutineScope

/**
 * Builds the list in a fixed order: three static rows, one row per entry in state, the main
 * content, an optional payment-result row, a content-5 row and a static last row.
 */
class VipSubscriptionLazyListBuilder(
    private val state: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val context: Context,
    private val userDataManager: UserManager,
    private val userService: ServiceMarker,
    private val state4: () -> Unit,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val state10: MutableState<Any?>,
    private val state11: MutableState<Any?>,
    private val scope: CoroutineScope,
    private val state12: MutableState<Any?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(content = ComposableSingletons.VipSubscriptionActivityKt.lambda_8)
        scope.item(content = ComposableSingletons.VipSubscriptionActivityKt.lambda_10)
        scope.item(content = ComposableSingletons.VipSubscriptionActivityKt.lambda_11)
        // state must hold a List, or this throws. Rows get no key, so they are identified by
        // position.
        val value = this.state.value as List<*>
        scope.items(
            value.size,
            null,
            VipSubscriptionItemsContentType(VipSubscriptionItemsKey, value),
            VipSubscriptionItem(
                value,
                false,
                this.state2,
                this.state3
            )
        )

        val function4 = VipSubscriptionScreenContent2(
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

        scope.item(content = function4)
        // The payment row is added only while state8 is false, and only for Error or Success; null
        // or other states add nothing. state8 must hold a non-null Boolean.
        val value2 = this.state5.value as PaymentState?
        if (!(this.state8.value as Boolean)) {
            if (value2 is PaymentState.Error) {
                val content = VipSubscriptionScreenContent3(
                    value2
                )
                scope.item(content = content)
            } else if (value2 is PaymentState.Success) {
                val content2 = VipSubscriptionScreenContent4(
                    value2
                )
                scope.item(content = content2)
            }
        }

        val content3 = VipSubscriptionScreenContent5(this.context, false)

        scope.item(content = content3)
        scope.item(content = ComposableSingletons.VipSubscriptionActivityKt.lambda_13)
    }
}
