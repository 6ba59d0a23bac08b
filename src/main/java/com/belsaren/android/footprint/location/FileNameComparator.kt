/*
 * Orders files alphabetically by their name, ignoring the rest of the path.
 */
package com.belsaren.android.footprint.location

import java.io.File

class FileNameComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(a.name, b.name)
}
