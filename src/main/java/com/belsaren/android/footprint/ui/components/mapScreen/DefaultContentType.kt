/*
 * Content-type function that returns null for every item.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

object DefaultContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
