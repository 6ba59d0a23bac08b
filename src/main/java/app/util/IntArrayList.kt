/*
 * Presents an IntArray as a random-access list of Int that reads size and elements straight from
 * the array and hands searches to array helpers.
 */
package app.util

import java.util.RandomAccess

class IntArrayList(
    @JvmField val values: IntArray
) : AbstractIntList(0), RandomAccess {
    override fun contains(element: Int): Boolean = PermissionArrayUtils.contains(values, element)

    override fun get(index: Int): Int = values[index]

    override val size: Int
        get() = values.size

    override fun indexOf(element: Int): Int = PermissionArrayUtils.indexOf(values, element)

    override fun isEmpty(): Boolean = values.isEmpty()

    /**
     * Scanning from the end makes the first match the highest index; for values [4, 7, 4] and
     * element 4 the result is 2, and an absent element gives -1.
     */
    override fun lastIndexOf(element: Int): Int {
        for (index in values.indices.reversed()) {
            if (element == values[index]) {
                return index
            }
        }
        return -1
    }
}
