package com.belsaren.android.footprint.prefs

import android.content.Context
import app.prefs.PrefsStore

class AppPrefs {

    companion object {

        /**
         * Throws until init has run, so init must come first.
         */
        val sharedInstance: PrefsStore
            get() = PrefsStore.instance
                ?: throw IllegalStateException("AppPrefs not initialized")

        // Double-checked lazy creation of the shared store
        fun init(context: Context) {
            if (PrefsStore.instance == null) {
                synchronized(this) {
                    // Rechecked under the lock so two racing callers never both create a store.
                    if (PrefsStore.instance == null) {
                        PrefsStore.instance = PrefsStore(context)
                    }
                }
            }
        }
    }
}
