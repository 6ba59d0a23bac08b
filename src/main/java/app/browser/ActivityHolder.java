/*
 * Static slots shared process-wide: one activity reference and one boolean flag, starting as null
 * and false.
 */
package app.browser;

import android.app.Activity;

public abstract class ActivityHolder {
    public static Activity currentActivity;
    public static boolean isForeground;
}
