/*
 * Key function that returns null for every item it is given.
 */
package com.belsaren.android.footprint.ui.components

object ItemKeyDefault : (Any?) -> Nothing?
{
    override fun invoke(p1: Any?): Nothing? = null
}
