/*
 * Gathers standalone helpers for reading Realm values and object metadata, building Compose vector
 * paths and modifiers, managing composer slots and groups, and appending fields to string
 * builders. No helper keeps state of its own: each acts only on its receiver and arguments, so any
 * shared state is the builder, composer or realm object the caller passes. Order matters where
 * composer groups are touched: spacerHeightGroup opens a replace group that a later
 * endReplaceGroup, such as the one in changedWithGroup, has to close.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

import geo.TrackPoint
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.mapbox.bindgen.RecordUtils
import com.tencent.mm.opensdk.utils.Log

import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue
import io.realm.kotlin.internal.interop.realm_value_t
import io.realm.kotlin.internal.schema.ClassMetadata

import java.time.Clock
import java.time.Instant
import java.util.ArrayList
import java.util.LinkedHashMap

import app.mapscreen.MapScreenState

/**
 * The non-null assertion throws if the key has no entry in this class's metadata.
 */
fun getPropertyName(key: PropertyKey, metadata: ClassMetadata): String = metadata.get(key)!!.name

// checkValid() is internal to the Realm library, hence the file-level suppression.
fun RealmObjectReference<*>.getPropertyKey(propertyName: String): Long {
    // The validity check runs before the lookup, so a stale reference fails here rather than
    // inside the property search.
    checkValid()
    // The outer key is the PropertyKey wrapper, and the inner one is its raw Long.
    return propertyInfoOrThrow(propertyName).key.key
}

/**
 * Reproduces remember over mutableStateOf by hand: only the first composition creates the state,
 * and later calls return the stored one and ignore value and policy.
 */
fun rememberMutableState(
    value: Float,
    policy: SnapshotMutationPolicy<Float>?,
    defaultsMask: Int,
    marker: Any?,
    composer: Composer
): MutableState<Float> {
    val remembered = composer.rememberedValue()
    // Composer.Empty marks a slot with nothing stored yet, so any other value is the state from an
    // earlier composition.
    if (remembered !== Composer.Empty) {
        @Suppress("UNCHECKED_CAST")
        return remembered as MutableState<Float>
    }
    // Bit 2 of defaultsMask selects the default policy of mutableStateOf.
    val state = mutableStateOf(value, if ((defaultsMask and 2) != 0) structuralEqualityPolicy() else policy!!)
    // Storing the state makes the next recomposition take the early return. For example,
    // defaultsMask 2 picks the structural policy even when policy is null, while a mask of 0 with
    // a null policy throws.
    composer.updateRememberedValue(state)
    return state
}

fun roundedBackground(radius: Float, modifier: Modifier, color: Color): Modifier =
    modifier.background(color, RoundedCornerShape(radius.dp))

fun Modifier.clipRounded(radius: Float): Modifier = clip(RoundedCornerShape(radius.dp))

/**
 * Draws a horizontal line to the absolute x toX, then starts a new subpath at (moveToX, moveToY),
 * so the two segments are not joined.
 */
fun PathBuilder.pathHorizontalSegments(toX: Float, moveToX: Float, moveToY: Float, lineToX: Float) {
    horizontalLineTo(toX)
    moveTo(moveToX, moveToY)
    horizontalLineTo(lineToX)
}

/**
 * Starting at (0,0) with a=2, b=3, c=4 and d=1, the pen visits (0,2), (3,2), (3,6) and ends at
 * (1,6), because only the last step is absolute.
 */
public fun PathBuilder.pathStepZigzag(a: Float, b: Float, c: Float, d: Float) {
    verticalLineToRelative(a)
    horizontalLineToRelative(b)
    verticalLineToRelative(c)
    horizontalLineTo(d)
}

public fun realm_value_t.unboxLong(): Long? =
    RealmValue(this).value.integer

/**
 * The final close draws back to the start of the current subpath, which may lie before these four
 * steps.
 */
public fun PathBuilder.pathClosedStep(a: Float, b: Float, c: Float, d: Float) {
    horizontalLineToRelative(a)
    verticalLineToRelative(b)
    horizontalLineToRelative(c)
    verticalLineTo(d)
    close()
}

public fun PathBuilder.pathRelativeLine(a: Float, b: Float, c: Float, d: Float) {
    horizontalLineToRelative(a)
    verticalLineToRelative(b)
    lineToRelative(c, d)
}

public fun realm_value_t.unboxDouble(): Double? = RealmValue(this).value.dnum


/**
 * Returns everything in the builder, including earlier text: for an empty builder, className Step,
 * '.', "dataTime" and ')', it returns "Step.dataTime)".
 */
fun RealmObjectReference<*>.className(builder: StringBuilder, separator: Char, name: String, suffix: Char): String {
    builder.append(this.className)
    builder.append(separator)
    builder.append(name)
    builder.append(suffix)
    return builder.toString()
}

public fun realm_value_t.unboxString(valueName: String): String = RealmValue(this).value.string

/**
 * The return value is the whole builder content, not only the field that was just appended.
 */
public fun StringBuilder.appendField(value: String, separator: String): String {
    append(RecordUtils.fieldToString(value))
    append(separator)
    return toString()
}

/**
 * Each call reads the system UTC clock afresh.
 */
public fun currentInstant(valueName: String): Instant {
    return Clock.systemUTC().instant()
}

/**
 * The returned nodes list holds every command added to this builder so far, not only these three.
 */
public fun PathBuilder.pathNodesClosed(a: Float, b: Float): List<PathNode> {
    verticalLineToRelative(a)
    horizontalLineToRelative(b)
    close()
    return nodes
}

public fun PathBuilder.pathNodesLine(a: Float, b: Float, c: Float): List<PathNode> {
    lineTo(a, b)
    horizontalLineToRelative(c)
    close()
    return nodes
}

public fun appendDouble(number: Double, separator: String, builder: StringBuilder) {
    builder.append(RecordUtils.fieldToString(number))
    builder.append(separator)
}

@Composable
public fun spacerHeight(heightDp: Float, companion: Modifier.Companion) {
    Spacer(companion.height(heightDp.dp))
}

/**
 * Leaves a replace group open under groupKey after the spacer, so the caller must end it later.
 */
@Composable
public fun spacerHeightGroup(heightDp: Float, companion: Modifier.Companion, groupKey: Int) {
    Spacer(companion.height(heightDp.dp))
    currentComposer.startReplaceGroup(groupKey)
}

public fun appendLong(number: Long, separator: String, builder: StringBuilder) {
    builder.append(RecordUtils.fieldToString(number))
    builder.append(separator)
}

public fun PathBuilder.pathLineClose(a: Float, b: Float, c: Float) {
    lineTo(a, b)
    horizontalLineToRelative(c)
    close()
}

public fun PathBuilder.pathVerticalLine(a: Float, b: Float, c: Float, d: Float) {
    verticalLineToRelative(a)
    lineToRelative(b, c)
    horizontalLineToRelative(d)
}

/**
 * Pairs the given longitude with the model's own latitude, in longitude-then-latitude order.
 */
public fun StepDataRealmModel.addLatLngPoint(companion: TrackPoint.GeoPointFactory, longitude: Double, list: MutableList<TrackPoint>) {
    list.add(companion.fromLngLat(longitude, this.latitude))
}

/**
 * A null message is appended as the text "null", and the key is used as the log tag.
 */
public fun logError(exception: Exception, builder: StringBuilder, key: String) {
    builder.append(exception.message)
    Log.e(key, builder.toString())
}

public fun StringBuilder.appendFieldValue(value: String, separator: String) {
    append(RecordUtils.fieldToString(value))
    append(separator)
}

/**
 * Requires two open nodes, which are closed innermost first.
 */
public fun Composer.endNodesAndCheckTrace(): Boolean {
    endNode()
    endNode()
    return isTraceInProgress()
}

/**
 * Swaps the open replace group for one keyed by groupKey, then asks whether owner differs from the
 * value stored at this slot in the last composition.
 */
public fun Composer.changedWithGroup(groupKey: Int, owner: MapScreenState): Boolean {
    this.endReplaceGroup()
    this.startReplaceGroup(groupKey)
    val result = this.changed(owner)
    return result
}

public fun PathBuilder.pathRelativeClose(dx: Float, dy: Float, verticalDy: Float) {
    lineToRelative(dx, dy)
    verticalLineToRelative(verticalDy)
    close()
}

public fun createAllocator(): JvmMemTrackingAllocator {
    LinkedHashMap<Any, Any>()
    return JvmMemTrackingAllocator()
}
