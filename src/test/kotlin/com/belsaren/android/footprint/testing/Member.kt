package com.belsaren.android.footprint.testing

import android.app.Application
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.belsaren.android.footprint.Manager.GuestMembershipManager

/** Paid (a day ahead) or not, set by test code only, in the guest membership's own preferences. */
fun setMember(paid: Boolean) {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val guest = GuestMembershipManager::class.java.getDeclaredField("prefs")
        .apply { isAccessible = true }.get(GuestMembershipManager.getInstance(app)) as SharedPreferences
    if (paid) guest.edit().putLong("vip_expire_time", System.currentTimeMillis() + 86_400_000L).commit()
    else guest.edit().remove("vip_expire_time").commit()
}

/** Paid for [block] only, and unset after (the membership manager is a process-wide singleton). */
fun asMember(block: () -> Unit) {
    setMember(true)
    try { block() } finally { setMember(false) }
}
