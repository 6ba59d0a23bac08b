/*
 * Lazily creates the shared LocalGeoManager from the application context, using the same
 * double-checked locking as the other companions.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context

class LocalGeoManagerCompanion {
    fun getInstance(context: Context): LocalGeoManager {
        return LocalGeoManager.instance ?: synchronized(this) {
            LocalGeoManager.instance ?: LocalGeoManager(context.applicationContext).also { LocalGeoManager.instance = it }
        }
    }
}
