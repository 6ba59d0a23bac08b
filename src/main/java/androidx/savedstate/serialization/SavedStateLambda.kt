/*
 * Provides one Function1 class whose invoke runs one of thirty bodies, chosen by the integer d
 * that is fixed at construction, so a given instance always takes the same branch. Each body casts
 * the argument to the type it expects. It then either forwards the argument to a static helper,
 * fills in an expression builder, URL-encodes a map entry, sets graphics-layer properties, or
 * formats an integer. A wrong argument type throws ClassCastException at the cast. Any d outside 0
 * to 28, negatives included, falls through to the last, BaseRealmObject branch.
 */
package androidx.savedstate.serialization

import android.graphics.Bitmap
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.xr.compose.subspace.layout.Placeable
import androidx.xr.compose.subspace.layout.SubspaceModifier
import androidx.xr.compose.subspace.layout.SubspaceModifierKt
import androidx.xr.compose.subspace.layout.SubspaceRootMeasurePolicy
import androidx.xr.compose.subspace.node.SubspaceLayoutModifierNodeCoordinator
import androidx.xr.compose.subspace.node.SubspaceLayoutNode
import androidx.xr.compose.subspace.node.SubspaceSemanticsInfo
import androidx.xr.compose.testing.SubspaceFiltersKt
import androidx.xr.compose.testing.SubspaceSemanticsSelectorKt
import collections.ListUtils
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.FusedRecorderHeaderShape
import expressions.Expression
import expressions.ExpressionBuilder
import io.realm.kotlin.internal.ObjectBoundRealmResultsKt
import io.realm.kotlin.internal.RealmAnySetOperator
import io.realm.kotlin.internal.UnmanagedRealmDictionary
import io.realm.kotlin.internal.geo.UnmanagedGeoPolygon
import io.realm.kotlin.internal.query.SingleQuery
import io.realm.kotlin.notifications.ObjectChange
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny
import io.realm.kotlin.types.geo.GeoPoint
import java.net.URLEncoder
import sequences.IteratorProvider
import text.StringUtils

/**
 * Single-argument function whose body is selected by [d].
 */
class a_2(@JvmField val d: Int) : Function1<Any?, Any?> {

    /**
     * Branches that return Unit act only through their cast or their side effects on the argument;
     * every other branch returns the helper's result or the converted value.
     */
    override fun invoke(o: Any?): Any? {
        when (d) {
            0 -> return SavedStateConfig_androidKt.a(o as List<*>)
            1 -> return SubspaceModifierKt.b(o as SubspaceModifier.Node)
            2 -> return SubspaceModifierKt.a(o as SubspaceModifier.Node)
            3 -> return SubspaceRootMeasurePolicy.c(o as Placeable.PlacementScope)
            4 -> return SubspaceLayoutModifierNodeCoordinator.b(o as SubspaceModifier.Node)
            5 -> return SubspaceLayoutModifierNodeCoordinator.a(o as SubspaceModifier.Node)
            6 -> return SubspaceLayoutNode.Companion.a(o as SubspaceLayoutNode)
            7 -> return SubspaceFiltersKt.e(o as SubspaceSemanticsInfo)
            8 -> return SubspaceSemanticsSelectorKt.c(o as Iterable<*>)
            // Mutates the caller's builder instead of returning a new expression. The four
            // arguments are appended in a fixed order: the looked-up value, the literal list, then
            // true, then false. Reordering them would pair the list with the wrong result.
            9 -> {
                // match(get("worldview")) { literal(["all", "CN"]) -> true; else -> false }
                val builder = o as ExpressionBuilder
                val arguments = builder.arguments
                val getBuilder = ExpressionBuilder("get")
                getBuilder.arguments.add(Expression("worldview"))
                arguments.add(getBuilder.build())
                // The two strings are wrapped in a literal expression so that the list is passed
                // as data rather than read as an expression.
                val list = ListUtils.listOf(arrayOf("all", "CN"))
                val literalBuilder = ExpressionBuilder("literal")
                literalBuilder.addArgument(Expression(list))
                arguments.add(literalBuilder.build())
                arguments.add(Expression(true))
                arguments.add(Expression(false))
                return Unit
            }
            // Key and value must both be Strings, or the cast throws. Both are encoded as UTF-8
            // form data, so key "a b" with value "x&y" become "a+b" and "x%26y" before being
            // passed with "=" to p.
            10 -> {
                // Encodes a map entry as "key=value"
                val (key, value) = o as Map.Entry<*, *>
                return androidx.compose.foundation.layout.a_2.p(
                    URLEncoder.encode(key as String, "UTF-8"), "=",
                    URLEncoder.encode(value as String, "UTF-8")
                )
            }
            11 -> {
                o as StayPoint
                return Unit
            }
            // Turns on clipping and sets the custom shape on the layer scope given by the caller.
            12 -> {
                val scope = o as GraphicsLayerScope
                scope.clip = true
                scope.shape = FusedRecorderHeaderShape()
                return Unit
            }
            // Branches 13 to 15 give the plain decimal string, so 7 becomes "7".
            13 -> return (o as Int).toString()
            14 -> return (o as Int).toString()
            15 -> return (o as Int).toString()
            // Branches 16 and 17 pass 2 and the decimal string to padStart.
            16 -> return StringUtils.padStart(2, (o as Int).toString())
            17 -> return StringUtils.padStart(2, (o as Int).toString())
            18 -> return (o as IteratorProvider).iterator()
            // Branch 19 returns the argument unchanged, and branch 20 returns a Boolean null test
            // instead of a transformed value.
            19 -> return o
            20 -> return o == null
            21 -> {
                o as Bitmap
                return Unit
            }
            22 -> {
                o as StepDataRealmModel
                return Unit
            }
            23 -> {
                o as StepDataRealmModel
                return Unit
            }
            // Branches 24 to 28 cast the argument to the type each Realm helper expects and return
            // that helper's result.
            24 -> return ObjectBoundRealmResultsKt.a(o as ObjectChange<*>)
            25 -> return RealmAnySetOperator.b(o as RealmAny)
            26 -> return RealmAnySetOperator.c(o as RealmAny)
            27 -> return UnmanagedRealmDictionary.a(o as Map.Entry<*, *>)
            28 -> return UnmanagedGeoPolygon.b(o as GeoPoint)
            else -> return SingleQuery.a(o as BaseRealmObject)
        }
    }
}
