/*
 * Small helpers that build strings from numbers, Compose colors and Dp values, fold values into a
 * running hash, record inspector properties, and run short Compose composer, node-update and
 * drawing steps. The string helpers either append to a caller's builder and return its whole text,
 * or start a new builder from a prefix. Every hash helper computes (hash + seed) * prime, so a
 * caller can feed one result in as the next seed to combine several fields. The remaining helpers
 * wrap composer, node-setter, inspector and canvas calls whose order matters.
 */
package androidx.browser.trusted

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.compose.ui.unit.Dp

/**
 * The returned text is the builder's entire contents, including anything appended before this
 * call, and c stays in the builder for later appends.
 */
fun appendCharChecked(c: Char, name: String, builder: StringBuilder): String {
    builder.append(c)
    val result = builder.toString()
    return result
}

fun appendColorString(color: Long, suffix: String, builder: StringBuilder) {
    builder.append(Color.toString_impl(color))
    builder.append(suffix)
}

fun appendDpString(value: Float, builder: StringBuilder, suffix: String) {
    builder.append(Dp.toString_impl(value))
    builder.append(suffix)
}

fun appendCheckedCharSequences(checked: CharSequence, checkedName: String, otherChecked: CharSequence,
        otherCheckedName: String, initial: CharSequence): StringBuilder {
    val result = StringBuilder()
    return result.append(initial)
}

fun appendCheckedFunction1(checked: CharSequence, checkedName: String, function: Function1<*, *>,
        functionName: String, initial: CharSequence): StringBuilder {
    val result = StringBuilder()
    return result.append(initial)
}

fun appendCheckedFunction2(checked: CharSequence, checkedName: String, function: Function2<*, *, *>,
        functionName: String, initial: CharSequence): StringBuilder {
    val result = StringBuilder()
    return result.append(initial)
}

/**
 * Like the other append helpers below, this mutates the caller's builder, so repeated calls
 * accumulate; the result is a snapshot of everything appended so far.
 */
fun appendFloatChar(builder: StringBuilder, value: Float, c: Char): String {
    builder.append(value)
    builder.append(c)
    return builder.toString()
}

fun appendLongChar(builder: StringBuilder, value: Long, c: Char): String {
    builder.append(value)
    builder.append(c)
    return builder.toString()
}

fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendBooleanChar(builder: StringBuilder, value: Boolean, c: Char): String {
    builder.append(value)
    builder.append(c)
    return builder.toString()
}

/**
 * Parts come out in the order prefix, number, middle, other, suffix; for example (3, "a", "-",
 * ";", 7) yields a builder holding "a3-7;".
 */
fun buildStringBuilder(number: Int, prefix: String, middle: String, suffix: String, other: Int): StringBuilder {
    val result = StringBuilder(prefix)
    return result.append(number).append(middle).append(other).append(suffix)
}

fun concatIntWithStrings(number: Int, prefix: String, suffix: String): String {
    val result = StringBuilder(prefix).append(number).append(suffix).toString()
    return result
}

/**
 * Same ordering as buildStringBuilder, but it returns the finished String instead of a builder.
 */
fun concatIntsAndStrings(number: Int, prefix: String, middle: String, suffix: String, other: Int): String {
    val result = StringBuilder(prefix).append(number).append(middle).append(other).append(suffix).toString()
    return result
}

fun concatLong(number: Long, prefix: String): String {
    return StringBuilder(prefix).append(number).toString()
}

fun concatStringIntChar(prefix: String, number: Int, c: Char): String {
    val result = StringBuilder(prefix).append(number).append(c).toString()
    return result
}

fun concatStrings(prefix: String, suffix: String): String {
    return StringBuilder(prefix).append(suffix).toString()
}

/**
 * The measure policy is written through composer and the locals map through otherComposer, each
 * with the companion's matching setter. The composite-key-hash setter is returned rather than
 * applied, so the caller must apply it itself.
 */
fun setNodeUpdates(companion: ComposeUiNode.Companion, composer: Composer, policy: MeasurePolicy,
        otherComposer: Composer, map: CompositionLocalMap): Function2<*, *, *> {
    Updater.set_impl(composer, policy, companion.setMeasurePolicy)
    Updater.set_impl(otherComposer, map, companion.setResolvedCompositionLocals)
    return companion.setCompositeKeyHash
}

/**
 * One step of a chained hash: with a Dp hash of 5, seed 10 and prime 31 the result is (5 + 10) *
 * 31 = 465. Int overflow wraps silently.
 */
fun hashDp(value: Float, seed: Int, prime: Int): Int {
    return (Dp.hashCode_impl(value) + seed) * prime
}

/**
 * Scale and offset are applied before the factor; for example (2, 3, 1, 0.5) gives (2 * 3 + 1) *
 * 0.5 = 3.5.
 */
fun scaleAndOffset(value: Float, scale: Float, offset: Float, factor: Float): Float {
    return (value * scale + offset) * factor
}

/**
 * The replace group is closed before the node. The trace flag is read only after both calls.
 */
fun endGroupAndCheckTrace(composer: Composer): Boolean {
    composer.endReplaceGroup()
    composer.endNode()
    return ComposerKt.isTraceInProgress()
}

fun hashFloat(value: Float, seed: Int, prime: Int): Int {
    return (value.hashCode() + seed) * prime
}

fun hashInt(value: Int, seed: Int, prime: Int): Int {
    return (value.hashCode() + seed) * prime
}

fun hashBoolean(seed: Int, prime: Int, value: Boolean): Int {
    return (value.hashCode() + seed) * prime
}

fun hashColor(seed: Int, prime: Int, color: Long): Int {
    return (Color.hashCode_impl(color) + seed) * prime
}

fun hashList(list: List<*>, seed: Int, prime: Int): Int {
    return (list.hashCode() + seed) * prime
}

/**
 * The value is stored as the remembered value first, then block is applied with key through the
 * composer.
 */
fun <T> rememberAndApply(value: Int, composer: Composer, key: Int, block: Function2<T, Int, Unit>) {
    composer.updateRememberedValue(value)
    composer.apply(key, block)
}

/**
 * The Dp is boxed before it is stored under name. The sequence returned is info.properties, not
 * the sequence passed in.
 */
fun inspectDpProperty(value: Float, sequence: ValueElementSequence, name: String, info: InspectorInfo): ValueElementSequence {
    sequence.set(name, Dp.box_impl(value))
    return info.properties
}

fun inspectBooleanProperty(value: Boolean, sequence: ValueElementSequence, name: String, info: InspectorInfo): ValueElementSequence {
    sequence.set(name, value)
    return info.properties
}

/**
 * The sum wraps on Int overflow before it reaches function.
 */
fun invokeWithSum(first: Int, second: Int, function: Function1<Int, Unit>) {
    val result: Int = first + second
    return function(result)
}

/**
 * The saved canvas state is restored before the context size is reset.
 */
fun restoreCanvasSize(context: DrawContext, size: Long) {
    context.canvas.restore()
    context.setSize_uvyYCjk(size)
}
