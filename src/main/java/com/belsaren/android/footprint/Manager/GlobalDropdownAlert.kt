/*
 * Places a full-screen ComposeView that hosts DropdownAlert.Container over the decor view of each
 * resumed Activity, so alerts can show above any screen. init registers lifecycle callbacks on the
 * Application. onActivityResumed clears any alert left over from a different Activity, records the
 * Activity in ActivityHolder.currentActivity, dismisses the previous overlay and attaches a new
 * one. onActivityStopped and onActivityDestroyed act only for the Activity currently recorded.
 * DropdownAlert.currentAlert, DropdownAlert.composeView and ActivityHolder.currentActivity are the
 * shared state that ties these callbacks together.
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
import app.browser.ActivityHolder
import com.belsaren.android.footprint.ui.components.ConsumeTouchListener
import com.belsaren.android.footprint.ui.components.DropdownAlert

/**
 * 全局下拉菜单初始化容器
 * 自动将 DropdownAlert 添加到所有 Activity 的顶层
 */
object GlobalDropdownAlert {

    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // When the user moves from A to B, B resumes before A stops, so lastActivity is
                // still A here and an alert opened on A is hidden and cleared.
                val lastActivity = ActivityHolder.currentActivity

                // 如果之前有 Activity 记录，且当前是新的 Activity（页面切换）
                if (lastActivity != null && lastActivity != activity) {
                    // 清除旧 Activity 的下拉菜单状态
                    DropdownAlert.currentAlert.value?.visible?.value = false
                    DropdownAlert.currentAlert.value = null
                }

                // 更新记录
                ActivityHolder.currentActivity = activity

                // 如果旧的容器还存在，先移除
                if (DropdownAlert.composeView != null) {
                    // dismiss runs whenever an overlay is still recorded, including when the same
                    // Activity resumes again, before a new overlay is built.
                    DropdownAlert.dismiss()
                }

                // 只对 LifecycleOwner 添加
                if (activity !is LifecycleOwner) return

                // currentActivity is updated before the LifecycleOwner check, so an Activity that
                // is not a LifecycleOwner is still recorded but gets no overlay, and the decor
                // view is cast to ViewGroup so the overlay can be added as its child.
                val rootView = activity.window.decorView as ViewGroup

                // 创建新的 ComposeView
                val composeView = ComposeView(activity).apply {
                    // 设置生命周期所有者
                    rootView.setViewTreeLifecycleOwner(activity as LifecycleOwner)
                    // The ComposeView is attached outside setContent, so the window's root (where
                    // Compose looks for its recomposer's lifecycle) needs view-tree owners, also
                    // in an activity that never set content. The lifecycle owner is required; the
                    // others are set only when the Activity provides them.
                    if (activity is ViewModelStoreOwner) {
                        rootView.setViewTreeViewModelStoreOwner(activity)
                    }
                    if (activity is SavedStateRegistryOwner) {
                        rootView.setViewTreeSavedStateRegistryOwner(activity)
                    }

                    // 设置触摸监听
                    setOnTouchListener(ConsumeTouchListener())

                    // 设置下拉菜单内容
                    setContent {
                        DropdownAlert.Container()
                    }
                }

                // 保存引用，以便后续清理
                DropdownAlert.composeView = composeView

                // 添加到根视图
                rootView.addView(
                    composeView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // 当 Activity 被停止（包括页面切换）时，清除状态
                if (ActivityHolder.currentActivity == activity) {
                    // The equality check matters because A's stop arrives after B has resumed, and
                    // at that point currentActivity is B, so B's new overlay is left in place.
                    DropdownAlert.dismiss()
                    ActivityHolder.currentActivity = null
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // 如果销毁的是当前 Activity，清除状态和引用
                if (ActivityHolder.currentActivity == activity) {
                    // Mirrors onActivityStopped, so the recorded Activity and its overlay are
                    // cleared even when this is the callback that finds them still set.
                    DropdownAlert.dismiss()
                    ActivityHolder.currentActivity = null
                }
            }
        })
    }
}
