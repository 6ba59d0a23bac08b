package com.belsaren.android.footprint.Manager

import android.content.Context

class SensorDataManager private constructor(context: Context) {

    companion object {
        @Volatile
        private var instance: SensorDataManager? = null

        fun getInstance(
            context: Context
        ): SensorDataManager {

            // Double-checked locking: the second check under the lock stops two racing threads
            // from each building an instance.
            return instance ?: synchronized(this) {
                // Keeps the application context, so the singleton never holds an Activity.
                instance ?: SensorDataManager(context.applicationContext).also {
                    instance = it
                }

            }
        }
    }


}
