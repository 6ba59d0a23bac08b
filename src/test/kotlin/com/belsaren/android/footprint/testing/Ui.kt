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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Compose has no ui-test artifact here: tests read the semantics tree of the window directly. */
fun settle(millis: Long = 1000) {
    val looper = shadowOf(Looper.getMainLooper())
    repeat((millis / 50).toInt()) { looper.idleFor(Duration.ofMillis(50)) }
}

private fun composeRoots(v: View): List<ViewRootForTest> = when {
    v is ViewRootForTest -> listOf(v)
    v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.nodes(): List<SemanticsNode> {
    fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
    return composeRoots(window.decorView).flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
}

fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

fun Activity.node(text: String): SemanticsNode =
    nodes().firstOrNull { n -> n.texts().any { it == text } }
        ?: nodes().firstOrNull { n -> n.texts().any { text in it } }
        ?: error("no node with text '$text' in ${texts()}")

/** Clicks the nearest clickable node at or above the one that shows [text]. */
fun Activity.click(text: String) {
    var n: SemanticsNode? = node(text)
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    val action = n?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("'$text' is not clickable")
    action()
    settle()
}
