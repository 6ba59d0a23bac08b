/*
 * A suspend stay handler that ignores its stay and always returns null, doing nothing.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint

internal class StayRowNoopStayHandler : suspend (StayPoint) -> Unit? {
  override suspend operator fun invoke(stay: StayPoint): Unit? {
    return null
  }
}
