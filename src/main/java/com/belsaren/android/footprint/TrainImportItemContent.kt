/*
 * Renders one row of a lazy list of train import history items, in the function shape the lazy
 * items builder expects: scope, index, composer and change flags. It works out whether its inputs
 * changed and skips the row when the composer allows. Otherwise it builds open and delete
 * callbacks, remembers them across recompositions and passes them to HistoryItem. Every element of
 * items must be a TrainImportHistoryRealmModel, or the cast at that index throws.
 */
package com.belsaren.android.footprint

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import io.realm.kotlin.Realm
import kotlinx.coroutines.CoroutineScope

class TrainImportItemContent(
    private val items: List<Any>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val realm: Realm,
    private val toastDeleted: String
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Bits are added to dirty only when the caller's changed flags leave that slot at zero.
        // Scope adds 4 if changed or 2 if not, and index adds 32 or 16.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // 参数未变化且允许跳过时，直接跳过本项的重组
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            val item = items[index] as TrainImportHistoryRealmModel
            composer.startReplaceGroup(-1022940763)
            composer.startReplaceGroup(-864279881)
            // The open callback is rebuilt only when context or item is a different instance, or
            // this slot holds nothing yet. Otherwise the stored lambda is reused, so HistoryItem
            // receives a stable reference.
            val openChanged = composer.changedInstance(context) or
                    composer.changedInstance(item)
            var openRemembered = composer.rememberedValue()
            if (openChanged || openRemembered === Composer.Empty) {
                openRemembered = OpenTrainImportRecord(context, item)
                composer.updateRememberedValue(openRemembered)
            }
            val openItemAtPosition = openRemembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-864259594)
            // The delete callback depends on five inputs. Four are compared by instance, while
            // toastDeleted is compared with changed.
            val deleteChanged = composer.changedInstance(coroutineScope) or
                    composer.changedInstance(context) or
                    composer.changedInstance(realm) or
                    composer.changedInstance(item) or
                    composer.changed(toastDeleted)
            var deleteRemembered = composer.rememberedValue()
            if (deleteChanged || deleteRemembered === Composer.Empty) {
                deleteRemembered = DeleteTrainImportRecord(
                    coroutineScope,
                    context,
                    realm,
                    item,
                    toastDeleted
                )
                composer.updateRememberedValue(deleteRemembered)
            }
            val deleteItemAtPosition = deleteRemembered as () -> Unit
            composer.endReplaceGroup()
            HistoryItem(
                item,
                openItemAtPosition,
                deleteItemAtPosition,
                composer,
                0
            )
            // This closes the outer group opened before the two inner ones. Starts and ends must
            // stay balanced in this order.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the body is skipped, the row keeps its previous output.
            composer.skipToGroupEnd()
        }
    }
}
