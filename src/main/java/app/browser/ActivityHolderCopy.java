/*
 * A second, independent pair of static slots: an activity reference and a flag, starting as null
 * and false.
 */
package app.browser;

import android.app.Activity;

public abstract class ActivityHolderCopy {
    public static Activity resumedActivity;
    public static boolean isResumed;
}
