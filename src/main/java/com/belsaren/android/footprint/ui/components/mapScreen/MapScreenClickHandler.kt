/*
 * Three no-argument click handlers read and flip MapScreenState fields. One toggles followUser,
 * saves the new value to the mapShowShadow preference and shows a toast. One opens the
 * subscription screen for non-VIP users and otherwise shows the VIP feature. One enters immersive
 * mode, then either releases a locked step focus or toggles traffic.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belsaren.android.footprint.enterImmersiveMode
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

class MapScreenClickHandler(private val viewModel: MapScreenState, private val context: Context) : () -> Unit {
    override fun invoke() {
        val old = viewModel.followUser.value
        val new = !old
        viewModel.followUser.value = new

        // The new value is saved, so the stored preference matches the state after the toggle.
        PrefsStore.getSharedInstance().mapShowShadow = new

        val msg = if (new) {
            context.getString(R.string.toolbar_shadow_on)
        } else {
            context.getString(R.string.toolbar_shadow_off)
        }
        ToastUtils.showMessage(msg)
    }
}

class MapScreenClickHandler2(private val viewModel: MapScreenState, private val context: Context) : () -> Unit {
    override fun invoke() {
        // Non-VIP users only get the subscription screen; vipFeatureVisible is left unchanged.
        val isVip = UserManager.getInstance(context).isVip2
        if (!isVip) {
            context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
        } else {
            viewModel.vipFeatureVisible.value = true
        }

    }
}

class MapScreenClickHandler3(private val viewModel: MapScreenState, private val context: Context) : () -> Unit {
    override fun invoke() {
        // as? yields null for a non-Activity context, which skips immersive mode while the state
        // changes below still run.
        val activity = context as? Activity
        activity?.enterImmersiveMode()
        // Unlocking takes priority: a locked tap clears the four fields set by MapScreenCallbacks4
        // and leaves traffic alone, and traffic toggles only when unlocked with neither visible
        // nor expanded.
        if (viewModel.locked.value) {
            viewModel.locked.value = false
            viewModel.focusStep.value = null
            viewModel.routeInfo.value = null
            viewModel.setStepDetail(null)
        } else if (!viewModel.visible.value && !viewModel.expanded.value) {
            val old = viewModel.trafficEnabled.value
            viewModel.trafficEnabled.value = !old
        }
    }
}
