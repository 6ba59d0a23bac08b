/*
 * Suspending handler that ignores the given stay point and returns null.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint

internal suspend fun stayPointNullAction(value: StayPoint): Any? {
    return null
}
