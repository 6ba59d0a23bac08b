/*
 * Builds the active-run screen. A one-second timer derives elapsed time from runStartMillis, and
 * each change of the whole-second count hands a refresh to runningAutoUpdate. That refresh queries
 * the stored run on the IO dispatcher for point count, distance and calories, then derives average
 * speed. A lifecycle observer counts ON_STOP events, so the resume effect recomputes elapsed time
 * at once. The state objects go to RunningActiveContent, which is shown only while isRunning
 * holds, and ExitRunningButton caps its label's font scale at 1.2.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import theme.ThemeColors
import theme.ThemeProvider

/**
 * Shows the title over the subtitle, centred; the subtitle uses the same colour at half opacity.
 */
@Composable
fun ActiveStatItem(title: String, subtitle: String, color: Color)
{
	Column(horizontalAlignment = Alignment.CenterHorizontally)
	{
		Text(
			text = title,
			color = color,
			fontSize = 18.sp,
			fontWeight = FontWeight.Medium
		)
		Text(
			text = subtitle,
			color = color.copy(alpha = 0.5f),
			fontSize = 12.sp
		)
	}
}

/**
 * 退出运动按钮
 */
@Composable
fun ExitRunningButton(
	text: String,
	onClick: () -> Unit,
	modifier: Modifier
)
{
	val interactionSource = remember { MutableInteractionSource() }
	// Only the start-side corners are rounded. With indication null a tap shows no ripple, and the
	// remembered interaction source lasts across recompositions.
	Box(
		modifier =
			modifier
				.clip(
					RoundedCornerShape(
						topStart = 20.dp,
						topEnd = 0.dp,
						bottomEnd = 0.dp,
						bottomStart = 20.dp
					)
				)
				.background(ThemeColors.exitButtonBackground)
				.clickable(
					interactionSource = interactionSource,
					indication = null
				)
				{
					onClick()
				}, contentAlignment = Alignment.Center
	) {
		// 按钮文本
		CompositionLocalProvider(LocalDensity provides run {
			// Caps fontScale at 1.2 for the label while keeping the pixel density: a system scale
			// of 1.5 becomes 1.2, while 1.0 passes through unchanged.
			val currentDensity = LocalDensity.current
			if (currentDensity.fontScale > 1.2f) {
				androidx.compose.ui.unit.Density(
					currentDensity.density,
					fontScale = 1.2f
				)
			} else {
				currentDensity
			}
		}) {
			ExitRunningButtonText(text)
		}
	}
}

@Composable
fun RunningActiveView(
	isRunning: Boolean,
	onStopClick: () -> Unit,
	startTime: Long,
	pauseTime: Long,
	countdownSeconds: Int,
	isCountingDown: Boolean,
	onCountdownFinish: () -> Unit,
	modifier: Modifier = Modifier,
) {
	val context = LocalContext.current
	val themeConfig = ThemeProvider.currentThemeConfig()
	val coroutineScope = rememberCoroutineScope()
	// Keeps the screen on during the run when the running setting asks for it.
	screenAwakeEffect(context, isRunning, 0)
	
	// 运动数据
	var elapsedMillis by remember { mutableLongStateOf(0L) }
	// Kept as a state object, not only a delegate, so it can be passed to RunningActiveContent;
	// the same holds for the other State values handed over below.
	val distanceState = remember { mutableDoubleStateOf(0.0) }
	var distanceMeters by distanceState
	var caloriesBurned by remember { mutableDoubleStateOf(0.0) }
	var updateCounter by remember { mutableIntStateOf(0) }
	val pointCountState = remember { mutableIntStateOf(0) }
	var stopCounter by pointCountState
	// Whole seconds elapsed; each change relaunches the auto-update effect keyed on it.
	val elapsedSecondsState = remember { mutableLongStateOf(0L) }
	val speedState = remember { mutableDoubleStateOf(0.0) }
	var isFocusMode by remember { mutableStateOf(false) }
	DisposableEffect (isRunning)
	{
		// Writes isRunning into the stored running setting each time the key changes; onDispose
		// leaves the setting as it is.
		SettingsProvider.updateRunningModeSetting(context) { settings -> settings.copy(isRoutineRunning = isRunning) }
		onDispose {}
	}
	
	// 启动计时器
	LaunchedEffect(isRunning, pauseTime, startTime) {
		while (isRunning) {
			// pauseTime (ms, already shifted by pauses) is the start point when given, else startTime
			// (epoch seconds). isRunning is fixed inside the loop, so only a key change cancels it.
			elapsedMillis = System.currentTimeMillis() - runStartMillis(startTime, pauseTime)
			// Integer division floors, e.g. 2,999 ms gives 2, so the seconds value changes only
			// once a full second has passed.
			elapsedSecondsState.longValue = elapsedMillis / 1000
			delay(1000)
		}
	}
	
	val lifecycleOwner = LocalLifecycleOwner.current
	val resumeTrigger = remember { mutableIntStateOf(0) }
	// Counts ON_STOP events; it is also passed to runningAutoUpdate as resumeTrigger.
	var needContinueWhenResume by resumeTrigger
	
	// Keyed on the owner, so the observer moves when the owner changes and is removed when this
	// view leaves composition.
	DisposableEffect(lifecycleOwner) {
		val observer = LifecycleEventObserver { _, event ->
			if (event == Lifecycle.Event.ON_STOP)
			{
				needContinueWhenResume++
			}
		}
		
		lifecycleOwner.lifecycle.addObserver(observer)
		onDispose {
			lifecycleOwner.lifecycle.removeObserver(observer)
		}
	}
	// Last ON_STOP count already handled by the resume effect below.
	var needStopWhenResume by remember { mutableIntStateOf(0) }
	
	// 即使在非运动状态也需要查询并更新数据，以便在页面重新打开时显示正确的数据
	val updateData = remember<suspend CoroutineScope.() -> Unit>(startTime, pauseTime) {
		{
			// The query runs on IO. A null result resets everything to zero. first is the point
			// count, second the distance, third the calories.
			val currentData = withContext(Dispatchers.IO) { queryRoutineRunRecord(context, pauseTime, startTime) }
			
			// 更新数据值
			distanceMeters = currentData?.second ?: 0.0
			caloriesBurned = currentData?.third ?: 0.0
			stopCounter = currentData?.first ?: 0
			// Average speed in km/h over the elapsed time.
			val hours = elapsedMillis / 3_600_000.0
			// Uses the distance just written: 3,000 m over 1,800,000 ms is 0.5 h, giving 6 km/h;
			// with no elapsed time the speed is 0.
			speedState.doubleValue = if (hours > 0) distanceMeters / 1000 / hours else 0.0
			updateCounter++
		}
	}
	
	// 根据生命周期事件更新状态
	LaunchedEffect(isRunning, pauseTime, startTime, countdownSeconds, needContinueWhenResume) {
		// An unmatched count means the app was stopped since the last check. Elapsed time is
		// recomputed now rather than at the next timer tick, and the counts are matched so this
		// runs once per stop.
		if (needContinueWhenResume != needStopWhenResume) {
			needStopWhenResume = needContinueWhenResume
			elapsedMillis = System.currentTimeMillis() - runStartMillis(startTime, pauseTime)
		}
		// The query runs only while running; otherwise the state keeps its last values.
		if (isRunning) {
			updateData()
		}
	}
	
	// 计时每走一秒刷新一次距离与点数
	val lastHandledResume = remember { mutableIntStateOf(0) }
	// Relaunches whenever the whole-second count changes. coroutineScope supplies the
	// CoroutineScope receiver that updateData needs, and the Boolean argument is ignored.
	LaunchedEffect(elapsedSecondsState.longValue) {
		runningAutoUpdate(isRunning, startTime, { _: Boolean -> kotlinx.coroutines.coroutineScope { updateData() } }, elapsedSecondsState, resumeTrigger, lastHandledResume)
	}

	// 统计数据
	AnimatedVisibility(
		visible = isRunning,
		enter = fadeIn(),
		exit = fadeOut()
	) {
		// Receives the state objects themselves rather than their values, plus a lambda that flips
		// isFocusMode.
		RunningActiveContent(modifier, coroutineScope, { _: Boolean -> kotlinx.coroutines.coroutineScope { updateData() } }, onStopClick, themeConfig, { isFocusMode = !isFocusMode }, isFocusMode, elapsedSecondsState, distanceState, speedState, pointCountState)
	}
}

/** The run's start in epoch milliseconds: pauseTime when given, else startTime (seconds or ms). */
internal fun runStartMillis(startTime: Long, pauseTime: Long): Long = when {
	// A positive pauseTime wins; zero or below falls back to startTime.
	pauseTime > 0 -> pauseTime
	// Values above 100,000,000,000 are taken as milliseconds and smaller ones as seconds, e.g.
	// 1,700,000,000 becomes 1,700,000,000,000.
	startTime > 100_000_000_000L -> startTime
	else -> startTime * 1000
}
