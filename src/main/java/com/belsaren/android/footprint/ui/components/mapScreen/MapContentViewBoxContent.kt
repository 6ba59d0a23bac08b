/*
 * Lays out the map screen's sliding panel inside a BoxWithConstraints and moves it vertically.
 * Each composition derives the collapsed offset from the box height minus the control bar, and
 * picks a target offset from panelState. Three effects share MutableState: the initial-expansion
 * effect may switch animation off, the expand-signal effect collapses the panel on a new signal,
 * and the offset effect then snaps or animates stateOffsetAnimatable to the target. The same state
 * objects go to MapContentPanel, and the whole panel fades with visible.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.LocalDate
import dev.chrisbanes.haze.HazeState
import theme.ThemeConfig
import kotlin.Unit

// Content of the map screen's BoxWithConstraints: keeps the panel offset in sync with its state
private class MapContentViewBoxContent(
    private val density: Density,
    private val initialExpanded: Boolean,
    private val expandSignal: Int,
    private val panelStateChanged: (PanelState) -> Unit,
    private val stateOffsetAnimatable: Animatable<Float, AnimationVector1D>,
    private val visible: Boolean,
    private val controlBarHeight: Dp,
    private val collapsedTargetOffsetPx: MutableState<Float>,
    private val panelState: MutableState<PanelState>,
    private val shouldAnimate: MutableState<Boolean>,
    private val lastProcessedExpandSignal: MutableState<Int>,
    private val isAnimating: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val recorderExpanded: MutableState<Boolean>,
    private val dragOffsetY: MutableState<Float>,
    private val gestureStartY: MutableState<Float>,
    private val onFilterSelected: (Int) -> Unit,
    private val onLeftButtonClick: () -> Unit,
    private val onRightButtonClick: () -> Unit,
    private val leftIconResId: Int,
    private val rightIconResId: Int,
    private val currentFilter: Int,
    private val hazeState: HazeState,
    private val themeConfig: b,
    private val selectedDateEpochSec: Long,
    private val isTodaySelected: Boolean,
    private val selectedLocalDate: v_2,
    private val onShowTrajectoryShare: (List<StepDataRealmModel>, Double, Double, Double, Int, v_2, List<StayPoint>) -> Unit,
    private val tripEntries: MutableState<List<TripEntry>>,
    private val totalDistance: MutableState<Double>,
    private val totalHours: MutableState<Double>,
    private val hourlyDistance: MutableState<FloatArray>,
    private val hourlyAltitude: MutableState<FloatArray>,
    private val totalPoints: MutableState<Int>,
    private val maxAltitude: MutableState<Double>,
    private val datePickerRect: MutableState<Rect?>,
    private val showDatePicker: MutableState<Boolean>,
    private val dailyRawPoints: MutableState<List<StepDataRealmModel>>,
    private val showTrajectoryShareDialog: MutableState<Boolean>
) {


    // Takes the BoxWithConstraints scope so the collapsed offset can follow the box's maxHeight;
    // it starts effects, so it must run inside composition.
    @Composable
    fun invoke(scope: BoxWithConstraintsScope) {
        val heightPx = with(density) { scope.maxHeight.toPx() }
        val controlBarHeightPx = with(density) { controlBarHeight.toPx() }
        // Rewritten on every composition so MapContentPanel reads the current bound; a 2000px box
        // with a 300px control bar gives 1700px.
        collapsedTargetOffsetPx.value = heightPx - controlBarHeightPx

        // Expanded means zero offset; if the box height changes while collapsed, this target
        // changes and restarts the offset effect below.
        val targetOffset = when (panelState.value) {
            PanelState.EXPANDED -> 0f
            PanelState.COLLAPSED -> collapsedTargetOffsetPx.value

        }

        // When initialExpanded is true, shouldAnimate is cleared before expanding, so the offset
        // effect snaps to 0 instead of sliding on first display; panelStateChanged is not called
        // here.
        LaunchedEffect(initialExpanded) {
            if (initialExpanded) {
                shouldAnimate.value = false
                panelState.value = PanelState.EXPANDED
            } else {
                shouldAnimate.value = true
            }
        }

        // Runs on first composition and on each new expandSignal; comparing with
        // lastProcessedExpandSignal, held by the caller, makes each signal value act once.
        LaunchedEffect(expandSignal) {
            if (expandSignal != lastProcessedExpandSignal.value) {
                lastProcessedExpandSignal.value = expandSignal
                // A new signal re-enables animation, so the collapse it causes slides; an already
                // collapsed panel stays as is.
                shouldAnimate.value = true
                if (panelState.value == PanelState.EXPANDED) {
                    panelState.value = PanelState.COLLAPSED
                    panelStateChanged(panelState.value)
                }
            }
        }

        LaunchedEffect(panelState.value, targetOffset) {
            // A cleared shouldAnimate means a one-shot jump: it is reset first so the next change
            // animates, then the offset snaps to the current state's position.
            if (!shouldAnimate.value) {
                shouldAnimate.value = true
                stateOffsetAnimatable.snapTo(
                    if (panelState.value == PanelState.EXPANDED) 0f else collapsedTargetOffsetPx.value
                )
                return@LaunchedEffect
            }

            // isAnimating is shared with MapContentPanel; while it is true, this run starts no
            // second animation and leaves the new target unapplied.
            if (isAnimating.value) return@LaunchedEffect
            isAnimating.value = true
            // The finally block clears isAnimating even when the animation is cancelled, for
            // instance when this effect restarts with new keys, so the flag cannot stay true.
            try {
                // Nothing runs when already at the target; a run already going on the shared
                // animatable is stopped before the 500 ms tween.
                if (stateOffsetAnimatable.value != targetOffset) {
                    if (stateOffsetAnimatable.isRunning) {
                        stateOffsetAnimatable.stop()
                    }
                    stateOffsetAnimatable.animateTo(
                        targetValue = targetOffset,
                        animationSpec = tween(500),
                    )
                }
            } finally {
                isAnimating.value = false
            }
        }

        // The panel fades in or out over 300 ms with visible, while its slide position stays under
        // the effects above.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn(
                animationSpec = tween(300),
                initialAlpha = 0f
            ),
            exit = fadeOut(
                animationSpec = tween(300),
                targetAlpha = 0f
            )
        ) {
            MapContentPanel(
                stateOffsetAnimatable = stateOffsetAnimatable,
                coroutineScope = coroutineScope,
                panelStateChanged = panelStateChanged,
                recorderExpanded = recorderExpanded,
                dragOffsetY = dragOffsetY,
                panelState = panelState,
                gestureStartY = gestureStartY,
                isAnimating = isAnimating,
                collapsedTargetOffsetPx = collapsedTargetOffsetPx,
                shouldAnimate = shouldAnimate,
                onFilterSelected = onFilterSelected,
                onLeftButtonClick = onLeftButtonClick,
                onRightButtonClick = onRightButtonClick,
                leftIconResId = leftIconResId,
                rightIconResId = rightIconResId,
                currentFilter = currentFilter,
                controlBarHeight = controlBarHeight,
                hazeState = hazeState,
                themeConfig = themeConfig,
                selectedDateEpochSec = selectedDateEpochSec,
                isTodaySelected = isTodaySelected,
                selectedLocalDate = selectedLocalDate,
                onShowTrajectoryShare = onShowTrajectoryShare,
                tripEntries = tripEntries,
                totalDistance = totalDistance,
                totalHours = totalHours,
                hourlyDistance = hourlyDistance,
                hourlyAltitude = hourlyAltitude,
                totalPoints = totalPoints,
                maxAltitude = maxAltitude,
                datePickerRect = datePickerRect,
                showDatePicker = showDatePicker,
                dailyRawPoints = dailyRawPoints,
                showTrajectoryShareDialog = showTrajectoryShareDialog
            )
        }
    }
}
