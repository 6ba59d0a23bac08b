/*
 * Supplies one of two services from the manager's context on demand: type 0 yields the system
 * LocationManager, any other type the local log manager instance.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.location.LocationManager
import com.belsaren.android.footprint.Manager.LocalLogManager

class LocationServiceProvider(private val m: SystemLocationManager, private val type: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (type) {
            0 -> m.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            else -> LocalLogManager.getInstance(m.context)
        }
    }
}
