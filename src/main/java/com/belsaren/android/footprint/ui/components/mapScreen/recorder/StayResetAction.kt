/*
 * Binds one stay to onStayReset, giving a no-argument suspend function that resets that stay and
 * returns its result.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint

internal class StayResetAction(
    private val onStayReset: suspend (StayPoint) -> Unit?,
    private val stay: StayPoint,
  ) : suspend () -> Unit? {
  override suspend operator fun invoke(): Unit? {
    return onStayReset(stay)
  }
}
