/*
 * Orders backup file entries by name, descending, so names that compare greater come first.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import com.belsaren.android.footprint.Manager.WebDavBackupManager

import java.util.Comparator

class BackupFileNameComparator : Comparator<WebDavBackupManager.BackupFileInfo> {
    override fun compare(o1: WebDavBackupManager.BackupFileInfo, o2: WebDavBackupManager.BackupFileInfo): Int {
        // The arguments are swapped to reverse the natural ordering.
        return compareValues(o2.name, o1.name)
    }
}
