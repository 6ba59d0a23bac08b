/*
 * Wraps two unrelated Compose callbacks behind one (Any?) -> Any function, picked by the mode the
 * chosen public constructor sets. Mode 0 passes a String input with the stored activity, prefs and
 * two states to onPathSelected and returns its result. Mode 1 treats the input as a LazyListScope
 * and adds one TrainItem per train. The private constructor keeps arguments in untyped slots, so
 * each mode casts them back in the matching order.
 */
package com.belsaren.android.footprint

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.belsaren.android.footprint.prefs.AppPrefs
import io.realm.kotlin.Realm
import kotlinx.coroutines.CoroutineScope

/**
 * Compose 回调 lambda：
 *   mode 0：BaiduBackupActivity 中接收字符串结果的回调
 *   mode 1：TrainImportScreen 中 LazyColumn 的列表内容
 */
class ComposeLambda private constructor(
    private val mode: Int,
    private val primary: Any,
    private val secondary: Any,
    private val scope: CoroutineScope,
    private val tertiary: Any,
    private val extra: Any,
) : (Any?) -> Any {

    constructor(
        prefs: AppPrefs,
        scope: CoroutineScope,
        activity: BaiduBackupActivity,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
    ) : this(0, activity, prefs, scope, firstState, secondState)

    constructor(
        trainsState: State<List<CarObj>>,
        context: Context,
        scope: CoroutineScope,
        realm: Realm,
        text: String,
    ) : this(1, trainsState, context, scope, realm, text)

    override fun invoke(input: Any?): Any {
        return when (mode) {
            0 -> {
                val accessToken = input as String
                onPathSelected(
                    scope,
                    primary as BaiduBackupActivity,
                    secondary as AppPrefs,
                    tertiary as MutableState<*>,
                    extra as MutableState<*>,
                    accessToken
                )
            }
            else -> {
                val lazyScope = input as LazyListScope
                @Suppress("UNCHECKED_CAST")
                val trains = (primary as State<List<CarObj>>).value
                // The trains state is read when invoked, so the list reflects its value at that
                // moment.
                lazyScope.items(trains) { train ->
                    TrainItem(train, secondary as Context, scope, tertiary as Realm, extra as String)
                }
                Unit
            }
        }
    }
}
