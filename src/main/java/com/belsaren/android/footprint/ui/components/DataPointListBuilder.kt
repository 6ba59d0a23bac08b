/*
 * Fills a lazy list with one row per StepDataRealmModel in dataTimes. DataPointListItem renders
 * each row and receives the selection set, the pressed model, the two flags, the theme and the
 * three callbacks. DataPointListKey and DataPointListContentType receive dataTimes as well.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import com.belsaren.android.footprint.model.StepDataRealmModel
import theme.ThemeConfig

class DataPointListBuilder(
    private val dataTimes: List<StepDataRealmModel>,
    private val dataTimesSelected: Set<Any?>,
    private val dataTimePressed: StepDataRealmModel,
    private val density: Boolean,
    private val itemHeight: Boolean,
    private val padding: ThemeConfig,
    private val onSelect: (Any?) -> Unit,
    private val getData: (Any?, Any?) -> Unit,
    private val onSelectAll: (Any?) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The selector holds no state. It maps an index and a model to that model's dataTime and
        // is passed to DataPointListKey.
        val selector = DataTimeKeySelector()
        scope.items(
            this.dataTimes.size,
            DataPointListKey(selector, this.dataTimes),
            DataPointListContentType(this.dataTimes),
            DataPointListItem(
                this.dataTimes,
                this.dataTimesSelected,
                this.dataTimePressed,
                this.density,
                this.itemHeight,
                this.padding,
                this.onSelect,
                this.getData,
                this.onSelectAll
            )
        )
    }
}
