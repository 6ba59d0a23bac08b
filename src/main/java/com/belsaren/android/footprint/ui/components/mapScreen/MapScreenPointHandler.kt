/*
 * Two handlers act on the map screen: one deletes a trip point, the other switches the running
 * mode. Deletion launches deleteTripPoint in the given coroutine scope, so invoke returns before
 * the deletion finishes. Mode 0 is open to everyone, while any other mode requires isVip2. An
 * accepted mode is saved to preferences, written to state, and followed by a restart of location
 * updates.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import android.content.Intent
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

class MapScreenPointHandler4(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val trackProvider: TrackDataProvider,
    private val viewModel: MapScreenState
) : (StepDataRealmModel) -> Unit {

    override fun invoke(pointToDelete: StepDataRealmModel) {
        // The work belongs to the scope, so cancelling the scope can stop the deletion before it
        // completes.
        coroutineScope.launch {
            deleteTripPoint(context, pointToDelete, trackProvider, viewModel)
        }
    }
}

class MapScreenPointHandler(private val userManager: UserManager, private val viewModel: MapScreenState, private val locationTracker: LocationManager2, private val context: Context
) : (Int) -> Unit {

    override fun invoke(point: Int) {
        // The state field named baseUrl receives the selected mode.
        val nums = viewModel.baseUrl
        // Any mode other than 0 is reserved for VIP users.
        if (point!=0){
            if (userManager.isVip2){
                // Order: preference, then state, then location updates.
                PrefsStore.getSharedInstance().runningModel= point
                nums.value = point
                locationTracker.startLocationUpdates()
            }else{
                // A rejected mode stores nothing and starts no updates, so the current mode stays.
                val intent = Intent(context, VipSubscriptionActivity::class.java)
                context.startActivity(intent)
            }
        }else{
            // Mode 0 takes the same three steps without the VIP check.
            PrefsStore.getSharedInstance().runningModel= point
            nums.value = point
            locationTracker.startLocationUpdates()
        }
    }
}
