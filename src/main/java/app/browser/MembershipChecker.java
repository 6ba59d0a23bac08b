/*
 * Resets the map display type to 0 for users who are not VIP. VIP users and users already at 0 are
 * left unchanged. Any exception is logged asynchronously and does not reach the caller.
 */
package app.browser;

import app.prefs.PrefsStore;
import com.belsaren.android.footprint.Manager.LocalLogManager;
import com.belsaren.android.footprint.Manager.UserManager;
import com.belsaren.android.footprint.MyApplication;

public abstract class MembershipChecker {
    public static final void resetExpiredMembership(MyApplication app) {
        try {
            boolean isVip = UserManager.Companion.getInstance(app).isVip2();
            PrefsStore.Companion prefs = PrefsStore.Companion;
            int mapMode = prefs.getSharedInstance().getMapDisplayType2();
            // Example: a non-VIP user with mode 2 is reset to 0, while a VIP user with mode 2
            // keeps it.
            if (!isVip && mapMode != 0) {
                prefs.getSharedInstance().setMapDisplayType(0);
                return;
            }
        } catch (Exception e) {
            // This catches failures from both the user lookup and the prefs calls. A null
            // exception message is appended as the text null.
            LocalLogManager logManager = LocalLogManager.Companion.getInstance(app);
            logManager.writeLogAsync("检查会员状态并重置功能时出错: " + e.getMessage());
        }
    }
}
