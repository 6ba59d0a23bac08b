/*
 * Maps every index to null after reading items[index], which throws for an out-of-range index.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

class TripEntryContentType(
    private val items: List<*>,
  ) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
