/*
 * On each activity resume, records that activity as the resumed one, removes any overlay already
 * attached, and adds a full-screen ComposeView hosting VersionUpdateDialogManager.Container to the
 * activity's decor view. The view is kept in VersionUpdateDialogManager.composeView, so at most
 * one overlay is tracked at a time. Only activities that are LifecycleOwners get an overlay. When
 * the recorded activity stops or is destroyed, the overlay is removed and the record cleared.
 */
package com.belsaren.android.footprint.Manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.browser.ActivityHolderCopy
import com.belsaren.android.footprint.ui.components.VersionUpdateDialogManager

class GlobalVersionUpdateDialogCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        ActivityHolderCopy.resumedActivity = activity

        // The previous activity's overlay is dropped first so it is not left behind while a second
        // one is attached.
        if (VersionUpdateDialogManager.composeView != null) {
            VersionUpdateDialogManager.removeComposeView()
        }
    
        // An activity that is not a LifecycleOwner gets no overlay, but any earlier one has still
        // been removed above.
        if (activity is LifecycleOwner) {
            val rootView = activity.window.decorView as ViewGroup
            val composeView = ComposeView(activity)
        
            // The owners are set on the decor view, where Compose looks for the window
            // recomposer's lifecycle, so the composition finds them also in an activity that
            // never set content.
            rootView.setViewTreeLifecycleOwner(activity)
            // The view-model and saved-state owners are optional, so each is set only when the
            // activity implements it.
            if (activity is ViewModelStoreOwner) {
                rootView.setViewTreeViewModelStoreOwner(activity)
            }
            if (activity is SavedStateRegistryOwner) {
                rootView.setViewTreeSavedStateRegistryOwner(activity)
            }
         
            composeView.setContent {
                VersionUpdateDialogManager.Container()
            }
        
        
            // Stored before attaching so that removeComposeView can find and detach this view
            // later.
            VersionUpdateDialogManager.composeView = composeView
            // Added as the last child of the decor view with MATCH_PARENT in both directions, so
            // it is drawn over the whole window above the activity content.
            rootView.addView(
                composeView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }
  
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        // The identity check matters because Android resumes the next activity before the previous
        // one stops, so the previous activity's stop must not remove the overlay that belongs to
        // the newly resumed activity.
        if (ActivityHolderCopy.resumedActivity == activity) {
            VersionUpdateDialogManager.removeComposeView()
          
            ActivityHolderCopy.resumedActivity = null
        }
    }
    override fun onActivityDestroyed(activity: Activity) {
        // After a normal stop the record is already null, so this branch runs only if the stop
        // left the destroyed activity recorded.
        if (ActivityHolderCopy.resumedActivity == activity) {
            VersionUpdateDialogManager.removeComposeView()
            ActivityHolderCopy.resumedActivity = null
        }
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
