/*
 * Lazily creates the shared LocalBackupManager from the application context. Double-checked
 * locking makes concurrent first calls on one companion build only one instance.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context

class LocalBackupManagerCompanion {
    fun getInstance(context: Context): LocalBackupManager {
        return LocalBackupManager.instance ?: synchronized(this) {
            LocalBackupManager.instance ?: LocalBackupManager(context.applicationContext).also { LocalBackupManager.instance = it }
        }
    }
}
