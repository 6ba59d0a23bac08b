/*
 * Lazily creates the shared GuestMembershipManager from the application context, using
 * double-checked locking. reset() clears it so that the next getInstance call builds a new one.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context

class GuestMembershipManagerCompanion {
    fun getInstance(context: Context): GuestMembershipManager {
        return GuestMembershipManager.instance ?: synchronized(this) {
            GuestMembershipManager.instance ?: GuestMembershipManager(context.applicationContext).also { GuestMembershipManager.instance = it }
        }
    }

    fun reset() {
        GuestMembershipManager.instance = null
    }
}
