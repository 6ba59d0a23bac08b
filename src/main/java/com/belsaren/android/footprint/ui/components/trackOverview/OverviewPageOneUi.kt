/*
 * Shows a full-screen black overview page that draws one of three globe scenes, chosen by a scene
 * index, with an overlay that switches between a scene switcher and a music panel according to
 * keepScreenOn. The state holders created here are shared: overviewPageOneLaunch, the switcher and
 * the player receive them as MutableState, and the globe views and panels read their values. Two
 * disposable effects keyed on keepScreenOn build a screen-awake helper and a player and release
 * them whenever the flag changes. A VIP dialog is drawn on top while its flag is true.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.ui.components.runningMode.ScreenAwakeEffect
import com.belsaren.android.footprint.ui.components.trackOverview.StarlessDriftPlayer
import theme.DialogContainerColor
import theme.DialogContentColor
import theme.TrackAccentColor

@Composable
fun OverviewPageOneView(
    chinaCities: List<CityTag>,
    foreignCities: List<CityTag>,
    onCityClick: () -> Unit,
    keepScreenOn: Boolean,
    modifier: Modifier
) {
    val context = LocalContext.current
    // With no keys, remember calls getInstance once when this enters composition, not on every
    // recomposition.
    val userManager = remember { UserManager.getInstance(context) }

    // All three lists start empty and are filled by overviewPageOneLaunch, so the first frames
    // draw globes without these cities.
    val allCities = remember { mutableStateOf(emptyList<CityTag>()) }
    val mockChinaProvinces = remember { mutableStateOf(emptyList<CityTag>()) }
    val highlightedCities = remember { mutableStateOf(emptyList<CityTag>()) }
    val isCalibrationMode = remember { mutableStateOf(false) }
    // Values 0, 1 and 2 pick a scene in the when below; any other value draws no scene.
    val currentSceneIndex = remember { mutableStateOf(0) }
    val showVipUnlockDialog = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    // Stays null until something writes to it; the same holder is given to the player and to
    // bgmContent.
    val currentPlayerState = remember { mutableStateOf<Float?>(null) }

    // Keyed on keepScreenOn, so each toggle runs onDispose, releasing the old helper, before a new
    // one is built with the new flag.
    DisposableEffect(keepScreenOn) {
        val screenAwakeEffect = ScreenAwakeEffect(
            context = context,
            keepScreenOn = keepScreenOn
        )
        onDispose {
            screenAwakeEffect.release()
        }
    }

    // Uses the same key, so a toggle releases this player and builds a new one that shares the
    // same isPlaying and currentPlayerState holders, which therefore keep their values across the
    // swap.
    DisposableEffect(keepScreenOn) {
        val starlessPlayer = StarlessDriftPlayer(
            context = context,
            currentPlayerState = currentPlayerState,
            isPlaying = isPlaying,
            keepScreenOn = keepScreenOn
        )
        onDispose {
            starlessPlayer.release()
        }
    }

    val infiniteTransition = rememberInfiniteTransition(label = "musicDiscRotation")
    // Linear 0 to 360 degrees over 3000 ms with Restart gives a steady 120 degrees per second, and
    // 360 and 0 are the same angle, so each restart does not jump visibly.
    val discRotationAngle = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 3000,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotationAngle"
    )

    // The Unit key runs the loader once on entering composition and cancels it if the page leaves
    // composition.
    LaunchedEffect(Unit) {
        overviewPageOneLaunch(context, allCities, mockChinaProvinces, highlightedCities, isCalibrationMode)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Every scene is passed foreignCities as its mockChinaProvinces argument together with the
        // loaded allCities and highlightedCities values.
        when (currentSceneIndex.value) {
            0 -> GlobeSkyView(
                allCities = allCities.value,
                mockChinaProvinces = foreignCities,
                highlightedCities = highlightedCities.value,
                color = TrackAccentColor,
                onClick = onCityClick,
                modifier = Modifier.fillMaxSize()
            )

            // Scenes 1 and 2 differ only in renderMode: OUTLINE here, REALISTIC below.
            1 -> RegionOutlineGlobeView(
                allCities = allCities.value,
                mockChinaProvinces = foreignCities,
                highlightedCities = highlightedCities.value,
                bounds = null,
                boundsPadding = 0,
                color = TrackAccentColor,
                renderMode = RenderMode.OUTLINE,
                onCityClick = onCityClick,
                modifier = Modifier.fillMaxSize()
            )

            2 -> RegionOutlineGlobeView(
                allCities = allCities.value,
                mockChinaProvinces = foreignCities,
                highlightedCities = highlightedCities.value,
                bounds = null,
                boundsPadding = 0,
                color = TrackAccentColor,
                renderMode = RenderMode.REALISTIC,
                onCityClick = onCityClick,
                modifier = Modifier.fillMaxSize()
            )
        }

        // The two overlays use opposite visibility conditions, so on a toggle one fades out while
        // the other fades in.
        AnimatedVisibility(
            visible = !keepScreenOn,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Gets the MutableState holders themselves rather than their values, so it can read
            // and set the scene, dialog, calibration and highlight state of this page.
            switcherContent(
                userManager = userManager,
                currentSceneIndex = currentSceneIndex,
                showVipUnlockDialog = showVipUnlockDialog,
                chinaProvinces = mockChinaProvinces,
                foreignCities = foreignCities,
                isCalibrationMode = isCalibrationMode,
                highlightedCities = highlightedCities,
            )
        }

        AnimatedVisibility(
            visible = keepScreenOn,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            bgmContent(
                currentPlayerState = currentPlayerState,
                isPlaying = isPlaying,
                discRotationAngle = discRotationAngle,
            )
        }
    }

    if (showVipUnlockDialog.value) {
        // Remembered so that the lambda instance stays the same across recompositions while the
        // dialog is shown.
        val onDismissDialog: () -> Unit = remember {
            { showVipUnlockDialog.value = false }
        }
        val dialogContainerColor = DialogContainerColor
        val dialogTitleColor = DialogContentColor
        // At 0.85 alpha the body text is slightly dimmer than the title, which uses the same
        // colour at full alpha.
        val dialogTextColor = DialogContentColor.copy(alpha = 0.85f)
        // A back press or a tap outside calls onDismissDialog; the two buttons come from
        // openVipSubscription and dismissVipDialog, and each is given the dialog flag.
        AlertDialog(
            onDismissRequest = onDismissDialog,
            confirmButton = { openVipSubscription(context, showVipUnlockDialog) },
            dismissButton = { dismissVipDialog(showVipUnlockDialog) },
            title = { VipDialogTitle() },
            text = { VipDialogText() },
            containerColor = dialogContainerColor,
            titleContentColor = dialogTitleColor,
            textContentColor = dialogTextColor
        )
    }
}
