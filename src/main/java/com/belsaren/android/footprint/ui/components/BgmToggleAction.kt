/*
 * Toggles a background-music flag when called, with VIP gating on the turn-on path only. If the
 * flag is off and UserManager reports isVip2 false, the user sees a toast and a coroutine starts
 * the subscription flow after a delay. Otherwise the flag in resetBgmState flips, and setEnabled
 * receives the new value.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BgmToggleAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val setEnabled: (Boolean) -> Unit,
    private val showSpeedDialog: () -> Unit,
    private val resetBgmState: MutableState<Boolean>,
    private val enabledState: MutableState<Any?>,
    private val currentSong: MutableState<Boolean>,
    private val showBgmList: MutableState<Any?>,
    private val showRewardedAd: MutableState<Any?>
) : () -> Unit {
    override fun invoke() {
        // Only turning on is gated. When resetBgmState is already true, the else branch runs
        // whatever the VIP status, so turning off never needs VIP.
        if (!this.resetBgmState.value && !UserManager.getInstance(this.context)
                .isVip2
        ) {
            ToastUtils.showColoredMessage(this.context.getString(R.string.vip_unlock_feature_msg))
            this.scope.launch { startVipSubscriptionAfterDelay(this@BgmToggleAction.context) }
        } else {
            val booleanValue = this.resetBgmState.value
            val z = !booleanValue
            this.resetBgmState.value = z
            this.setEnabled(z)
            // booleanValue holds the old value, so this cleanup runs only on an on-to-off switch.
            // It clears four states and then calls showSpeedDialog.
            if (booleanValue) {
                this.enabledState.value = null
                this.currentSong.value = false
                this.showBgmList.value = emptyList<Any?>()
                this.showRewardedAd.value = null
                this.showSpeedDialog()
            }
        }
    }
}
