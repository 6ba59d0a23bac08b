/*
 * A lazy-list key function that passes each index and items[index] to key and returns its result.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

class TripEntryKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
  ) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key(index, items[index])
  }
}
