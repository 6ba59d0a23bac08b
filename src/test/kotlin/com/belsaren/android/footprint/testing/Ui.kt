package com.belsaren.android.footprint.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.prefs.PrefsStore
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Compose has no ui-test artifact here: tests read the semantics tree of the window directly. */
fun settle(millis: Long = 1000) {
    val looper = shadowOf(Looper.getMainLooper())
    repeat((millis / 50).toInt()) { looper.idleFor(Duration.ofMillis(50)); layOutCompose() }
}

/** Runs the main looper for [millis] of its clock while giving Realm's, the loaders' and the servers' threads real time. */
fun pause(millis: Long = 1000) = repeat((millis / 50).toInt()) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    layOutCompose()
    Thread.sleep(30)
}

/** Forgets what was started so far (coming to the foreground opens the map when no task is on top here). */
fun drain() {
    settle()
    while (shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity != null) Unit
}

/**
 * Runs the measure and layout pass that Compose leaves to the next draw. Content that changes inside a laid-out
 * window (a panel opening, rows arriving) only invalidates its view, and Robolectric never draws: without this such
 * content stays unmeasured (0×0) and lazy lists compose no rows. Compose's own test rule does the same on idle.
 */
fun layOutCompose() {
    windowViews().flatMap(::composeRoots)
        .filter { it.view.isAttachedToWindow && it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
}

/** The root view of every window: activities, dialogs, popups and overlays. */
private fun windowViews(): List<View> {
    val wmg = Class.forName("android.view.WindowManagerGlobal")
    return (wmg.getDeclaredField("mViews").apply { isAccessible = true }
        .get(wmg.getMethod("getInstance").invoke(null)) as List<*>).filterIsInstance<View>()
}

private fun composeRoots(v: View): List<ViewRootForTest> = when {
    v is ViewRootForTest -> listOf(v)
    v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.nodes(): List<SemanticsNode> = window.decorView.nodes()

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

/** The semantics nodes and texts of the Compose content in [this] view (e.g. a service's overlay window). */
fun View.nodes(): List<SemanticsNode> = composeRoots(this).flatMap { it.semanticsOwner.unmergedRootSemanticsNode.subtree() }

fun View.texts(): List<String> = nodes().flatMap { it.texts() }

/** This node and all the nodes under it, in order. */
fun SemanticsNode.subtree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.subtree() }

/** Clicks the nearest clickable node at or above this one; [what] names it when there is none. */
fun SemanticsNode.clickNearest(what: String = texts().joinToString()) {
    var n: SemanticsNode? = this
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    (n?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("'$what' is not clickable"))()
    settle()
}

fun Activity.node(text: String): SemanticsNode =
    nodes().firstOrNull { n -> n.texts().any { it == text } }
        ?: nodes().firstOrNull { n -> n.texts().any { text in it } }
        ?: error("no node with text '$text' in ${texts()}")

/** Clicks the nearest clickable node at or above the one that shows [text]. */
fun Activity.click(text: String) = node(text).clickNearest(text)

/** Like [click], for the last node on screen that shows [text] (e.g. a dialog's button named like a control under it). */
fun Activity.clickLast(text: String) =
    (nodes().lastOrNull { text in it.texts() } ?: error("no node with text '$text'")).clickNearest(text)

/** Types [text] into the text field that shows [label] (its placeholder, label or current text). */
fun Activity.enter(label: String, text: String) {
    val field = nodes().filter { n -> n.texts().any { it == label } }.firstNotNullOfOrNull { start ->
        generateSequence(start) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
    } ?: error("no text field showing '$label'")
    field.config[SemanticsActions.SetText].action!!(androidx.compose.ui.text.AnnotatedString(text))
    settle()
}

/** Moves the first slider after the node that shows [label] to [value], as a drag released there. */
fun Activity.slide(label: String, value: Float) {
    val all = nodes()
    val from = all.indexOfFirst { n -> n.texts().any { it == label } }
    check(from >= 0) { "no node with text '$label'" }
    val slider = all.drop(from).firstOrNull { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        ?: error("no slider after '$label'")
    slider.config[SemanticsActions.SetProgress].action!!(value)
    settle()
}

/**
 * Clicks a clickable beside the node that shows [text], under the same parent (icon buttons carry
 * no text): [step] -1 is the nearest one before it, 1 the nearest after it, 2 the second after it.
 */
fun Activity.clickBeside(text: String, step: Int) {
    val label = node(text)
    val all = (label.parent ?: label).subtree()
    val at = all.indexOfFirst { it.id == label.id }
    val clickable = { n: SemanticsNode -> n.config.getOrNull(SemanticsActions.OnClick) != null }
    val target = if (step < 0) all.take(at).filter(clickable).reversed()[-step - 1]
        else all.drop(at + 1).filter(clickable)[step - 1]
    target.config[SemanticsActions.OnClick].action!!()
    settle()
}

/** The nodes of every window: dialogs and popups are windows of their own. */
fun allWindowNodes(): List<SemanticsNode> = windowViews().flatMap { it.nodes() }

/** Clicks the nearest clickable node at or above the first node, in any window, that shows [text]. */
fun clickInAnyWindow(text: String) =
    (allWindowNodes().firstOrNull { text in it.texts() } ?: error("no window shows '$text'")).clickNearest(text)

/**
 * Robolectric gives each test a fresh main looper queue and Choreographer, but Compose's process-wide main
 * dispatcher keeps the old Choreographer and its "dispatch already scheduled" flags, whose messages were
 * dropped: a later test's screen then stops recomposing. Call in @Before of classes with several Compose tests.
 */
fun rebindComposeMainDispatcher() {
    val cls = androidx.compose.ui.platform.AndroidUiDispatcher::class.java
    val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor] as androidx.compose.ui.platform.AndroidUiDispatcher
    fun set(owner: Any, type: Class<*>, name: String, value: Any?) =
        type.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    val choreographer = android.view.Choreographer.getInstance()
    set(main, cls, "choreographer", choreographer)
    set(main, cls, "handler", android.os.Handler(Looper.getMainLooper()))
    set(main, cls, "scheduledTrampolineDispatch", false)
    set(main, cls, "scheduledFrameDispatch", false)
    set(main.frameClock, main.frameClock.javaClass, "choreographer", choreographer)
    Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager").getDeclaredField("sent")
        .apply { isAccessible = true }.let { (it.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false) }
    main.dispatch(kotlin.coroutines.EmptyCoroutineContext, Runnable { })
}

/**
 * A started app past its first start, for screens that animate without end (the map's carousel, the BLE dot,
 * the globe): frames come only as the looper's clock moves.
 */
fun prepareAnimatedScreens(app: android.app.Application) {
    org.robolectric.Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    org.robolectric.shadows.ShadowChoreographer.setPaused(true)
    org.robolectric.shadows.ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    rebindComposeMainDispatcher()
    PrefsStore.getSharedInstance().privacyPolicyAccepted = true
    PrefsStore.getSharedInstance().guidPageShown = true
}

/** Taps where [part] stands in the text that shows it (a ClickableText's link has no click action, only a tap offset). */
fun Activity.tapOnText(part: String) {
    val n = node(part)
    val layouts = ArrayList<androidx.compose.ui.text.TextLayoutResult>()
    n.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
    // The x whose text offset (as the layout maps a tap) falls in the middle of [part].
    val layout = layouts.first()
    val from = n.texts().first { part in it }.indexOf(part)
    val mid = layout.size.height / 2f
    val xs = (0 until layout.size.width).filter { layout.getOffsetForPosition(androidx.compose.ui.geometry.Offset(it + 0.5f, mid)) in from until from + part.length }
    check(xs.isNotEmpty()) { "'$part' has no place in the laid-out text" }
    tapAt(n.boundsInWindow.left + xs[xs.size / 2] + 0.5f, n.boundsInWindow.top + mid)
}

/** A finger tap at window coordinates on [target] (for what reads raw pointer input: the map's buttons, canvases, map views). */
fun Activity.tapAt(x: Float, y: Float, target: View = window.decorView) {
    val t = android.os.SystemClock.uptimeMillis()
    target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
    target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
    settle()
}
