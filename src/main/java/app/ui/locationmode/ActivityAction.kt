/*
 * Handles a click on a paid location mode. It checks membership, then either applies the mode or
 * sends the user to the subscription page.
 */
package app.ui.locationmode

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity

/**
 * 选择会员才能用的定位模式（1 高精度、2 省电）：会员则保存并重新开始定位，非会员提示并打开会员页。
 */
class ActivityAction(
    private val isVip: Boolean,
    private val locationManager: LocationManager2,
    private val context: Context,
    private val selectedMode: MutableState<Int>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        // Example: mode 0 selects running model 2 (power saving); any other mode selects 1 (high
        // accuracy).
        val runningModel = if (mode == 0) 2 else 1
        if (isVip) {
            selectedMode.value = runningModel
            PrefsStore.getSharedInstance().runningModel = runningModel
            // The preference is written before startLocationUpdates is called.
            locationManager.startLocationUpdates()
        } else {
            // For non-members, neither the UI state nor the saved preference changes.
            ToastUtils.showColoredMessage(context.getString(R.string.vip_unlock_feature_msg))
            context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
        }
    }
}
