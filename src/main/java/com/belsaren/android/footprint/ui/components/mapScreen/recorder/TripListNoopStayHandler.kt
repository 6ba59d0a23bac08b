/*
 * A suspend stay handler that ignores its stay and returns null, the same as
 * StayRowNoopStayHandler.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint

internal class TripListNoopStayHandler : suspend (StayPoint) -> Unit? {
  override suspend operator fun invoke(stay: StayPoint): Unit? {
    return null
  }
}
