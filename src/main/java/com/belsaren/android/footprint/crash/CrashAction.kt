/*
 * Runs one of three crash-screen actions as a no-argument function, chosen by an integer id; the
 * untyped target must be the object that the chosen action expects, and the result is always Unit.
 */
package com.belsaren.android.footprint.crash

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class CrashAction(private val target: Any, private val actionId: Int) : () -> Any {
    override fun invoke(): Any {
        // Id 0 needs a CrashActivity, id 1 any Context, and every other id a
        // MutableState<Boolean>; a target of the wrong type makes the cast throw
        // ClassCastException.
        when (actionId) {
            0 -> {
                val activity = target as CrashActivity
                // The pattern yields a local-time stamp with no separators that are awkward in
                // file names, so each backup file gets a distinct name.
                val timestamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault())
                    .format(java.util.Date())
                activity.createDocumentLauncher.launch("footprint_crash_backup_$timestamp.csv")
            }
            1 -> {
                val context = target as Context
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("QQ", "123456789")
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "已复制开发者 QQ 号: 123456789", Toast.LENGTH_SHORT).show()
            }
            else -> {
                val state = target as MutableState<Boolean>
                // Flipping the stored value lets one action both show and hide whatever reads that
                // state.
                state.value = !state.value
            }
        }
        return Unit
    }
}
