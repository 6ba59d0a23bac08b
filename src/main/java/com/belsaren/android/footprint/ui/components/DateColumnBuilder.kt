/*
 * Fills a lazy list with one row per entry in times. DateColumnItem renders each row and receives
 * the nullable start, end and current values, the theme and the date callback.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import theme.ThemeConfig

class DateColumnBuilder(
    private val times: List<Any?>,
    private val start: Int?,
    private val end: Int?,
    private val current: Int?,
    private val density: ThemeConfig,
    private val onSelectDate: (Any?) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // times goes to both the key and the content-type providers. The selector and
        // DateColumnDefaultKey decide what those providers return.
        val selector = DateColumnKeySelector(2)
        scope.items(
            this.times.size,
            DateColumnKey(selector, this.times),
            DateColumnContentType(DateColumnDefaultKey, this.times),
            DateColumnItem(
                this.times,
                this.start,
                this.end,
                this.current,
                this.density,
                this.onSelectDate
            )
        )
    }
}
