/*
 * Dispatches one of three callbacks on arg1, casting arg2 and arg3 for each branch. Code 0 opens a
 * link from annotated agreement text, using the Int it receives. Code 1 reports a laid-out
 * element's height in dp. Any other code stores a non-empty list in state and then requests the
 * media-location permission.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density

class LayoutOrPermissionCallback(
    private val arg1: Int,
    private val arg2: Any,
    private val arg3: Any
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (this.arg1) {
            0 -> {
                return AgreementTextContent.openLink(
                    this.arg2 as AnnotatedString,
                    this.arg3 as Context,
                    value as Int
                )
            }

            // The pixel height is converted to dp using the Density in arg2, then truncated to
            // Int. At density 2.5, a 250 px element reports 100.
            1 -> {
                return Unit.also {
                    (this.arg3 as (Int) -> Unit).invoke(
                        with(this.arg2 as Density) {
                            (value as LayoutCoordinates).size.height.toDp()
                        }.value.toInt()
                    )
                }
            }

            else -> {
                val list = value as List<*>
                // An empty list returns at once and changes neither the state nor the permission
                // request. For a non-empty list, the state is written before the launcher is
                // called.
                if (!list.isNotEmpty()) {
                    return Unit
                }
                (this.arg3 as MutableState<Any?>).value = list
                (this.arg2 as ManagedActivityResultLauncher<String, *>).launch(
                    "android.permission.ACCESS_MEDIA_LOCATION"
                )
                return Unit
            }
        }
    }
}
