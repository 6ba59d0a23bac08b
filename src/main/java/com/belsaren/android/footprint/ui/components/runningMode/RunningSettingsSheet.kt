/*
 * Shows a bottom settings panel for running mode over a dimmed full-screen backdrop that closes it
 * on a tap outside the panel. The panel lets the user pick a track color from a fixed palette,
 * starting from the color kept in PrefsStore. It also offers three switches, each saving its
 * setting to PrefsStore the moment it changes. Each switch and the color row keep a remembered
 * copy of the stored value, so the controls redraw at once without reading preferences again.
 * SettingsSwitch and ColorSelectionItem are stateless row and swatch pieces, drawn only from the
 * values passed to them.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import app.prefs.PrefsStore
import theme.ThemeColors
import theme.ThemeProvider

@Composable
fun RunningSettingsSheet(
    show: Boolean,
    onDismiss: () -> Unit,
    onColorChange: (Color) -> Unit
) {
    // When hidden, nothing is composed, so the remembered color and switch states leave
    // composition and are read from PrefsStore again the next time the sheet opens.
    if (!show) return

    val theme = ThemeProvider.current()

    // The backdrop's click turns off the ripple by passing a null indication, so a tap anywhere on
    // the dimmed area calls onDismiss without visual feedback.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onDismiss() }
    ) {
        // The panel is pinned to the bottom and rounds only its top corners; its own empty click
        // handler takes taps inside it, so they never reach the backdrop's dismiss handler.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(theme.background, RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {} // prevent click through
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title
            Text(
                text = stringResource(R.string.running_settings),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = theme.textColor,
                modifier = Modifier.padding(bottom = 24.dp)
            )

            // Color Picker
            Text(
                text = stringResource(R.string.running_settings_track_color),
                fontSize = 16.sp,
                color = theme.textColor,
                modifier = Modifier.padding(bottom = 12.dp)
            )
            
            // The list order is the order the swatches appear in the row; it is rebuilt on each
            // recomposition, since it is not remembered.
            val predefinedColors = listOf(
                androidx.compose.ui.graphics.Color(0xFFFF0000), androidx.compose.ui.graphics.Color(0xFFEE5147), 
                androidx.compose.ui.graphics.Color(0xFFF78356), androidx.compose.ui.graphics.Color(0xFFF8954A),
                androidx.compose.ui.graphics.Color(0xFFF8D84A), androidx.compose.ui.graphics.Color(0xFFB1D441),
                androidx.compose.ui.graphics.Color(0xFF6AD070), androidx.compose.ui.graphics.Color(0xFF45C79D),
                androidx.compose.ui.graphics.Color(0xFF06B6D4), androidx.compose.ui.graphics.Color(0xFF53AAEB),
                androidx.compose.ui.graphics.Color(0xFF007AFB), androidx.compose.ui.graphics.Color(0xFF638AF1),
                androidx.compose.ui.graphics.Color(0xFF877BFC), androidx.compose.ui.graphics.Color(0xFF7C2DED),
                androidx.compose.ui.graphics.Color(0xFFB684EE), androidx.compose.ui.graphics.Color(0xFFE286EE),
                androidx.compose.ui.graphics.Color(0xFFF789CE), androidx.compose.ui.graphics.Color(0xFFF77196),
                androidx.compose.ui.graphics.Color(0xFF5697A8), androidx.compose.ui.graphics.Color(0xFFDBD9DB),
                androidx.compose.ui.graphics.Color(0xFFF3F1F3), androidx.compose.ui.graphics.Color(0xFFFFFFFF),
                androidx.compose.ui.graphics.Color(0xFFCFA158), androidx.compose.ui.graphics.Color(0xFFC2A239),
                androidx.compose.ui.graphics.Color(0xFFE58C3B), androidx.compose.ui.graphics.Color(0xFFF2A55F),
                androidx.compose.ui.graphics.Color(0xFF222222)
            )
            
            // Initial color parsed from the stored hex string, with a fallback if it is malformed
            val selectedColor = remember {
                // Read only once per showing, inside remember, so later changes to the preference
                // do not move the selection while the sheet stays open.
                val rawStr = PrefsStore.sharedInstance.runningTrackColor
                // Either prefix is dropped, so "0xFF112233" and "#FF112233" both become
                // "FF112233".
                val cleanStr = rawStr.removePrefix("0x").removePrefix("#")
                // The hex is parsed as a Long and then cut to its low 32 bits, which Color reads
                // as ARGB; the top byte becomes alpha, so the string needs all eight digits to be
                // opaque. Non-hex text makes toLong throw, and the catch then uses the fixed
                // fallback color.
                val initialColor = try { androidx.compose.ui.graphics.Color(cleanStr.toLong(16).toInt()) }
                catch (e: Exception) { androidx.compose.ui.graphics.Color(0xFF24C689.toInt()) }
                // Kept as observable state and passed to every color item, so all swatches read
                // one shared selection and recompose when it changes.
                mutableStateOf(initialColor)
            }

            // Items have no keys, so each swatch is tracked by its position in predefinedColors;
            // the onColorChange lambda captures that swatch's own color.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = {
                    items(predefinedColors) { color ->
                        // The item stores the choice in runningTrackColor and hands it on.
                        RunningSettingsColorItem(color, { onColorChange(color) }, selectedColor)(this)
                    }
                }
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Switches
            val isExitEnabled = remember { mutableStateOf(PrefsStore.sharedInstance.runningAutoExit) }
            // Each switch shows this local state rather than reading PrefsStore on every
            // recomposition.
            val isScreenOnEnabled = remember { mutableStateOf(PrefsStore.sharedInstance.runningKeepScreenOn) }
            val isFloatEnabled = remember { mutableStateOf(PrefsStore.sharedInstance.runningAutoShowFloatingWindow) }

            // The handler updates the local state first, which moves the Switch, then writes the
            // preference; without the first step the controlled Switch would stay where it was.
            SettingsSwitch(
                title = stringResource(R.string.running_settings_auto_exit),
                isChecked = isExitEnabled.value,
                textColor = theme.textColor,
                onCheckedChange = {
                    isExitEnabled.value = it
                    PrefsStore.sharedInstance.runningAutoExit = it
                }
            )
            // Same pattern: the local state drives the Switch and the preference keeps the value
            // for later sessions.
            SettingsSwitch(
                title = stringResource(R.string.running_settings_screen_on),
                isChecked = isScreenOnEnabled.value,
                textColor = theme.textColor,
                onCheckedChange = {
                    isScreenOnEnabled.value = it
                    PrefsStore.sharedInstance.runningKeepScreenOn = it
                }
            )
            // Same pattern for the floating window setting.
            SettingsSwitch(
                title = stringResource(R.string.running_settings_floating_window),
                isChecked = isFloatEnabled.value,
                textColor = theme.textColor,
                onCheckedChange = {
                    isFloatEnabled.value = it
                    PrefsStore.sharedInstance.runningAutoShowFloatingWindow = it
                }
            )
            
            // Extra bottom space keeps the last switch clear of the screen edge.
            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Controlled and stateless: the Switch moves only when the caller passes a new isChecked, so
 * onCheckedChange must update the caller's state.
 */
@Composable
fun SettingsSwitch(title: String, isChecked: Boolean, textColor: Color, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes the left end and the Switch the right, because of SpaceBetween.
        Text(text = title, fontSize = 16.sp, color = textColor)
        // Only the checked thumb and track colors are overridden; the unchecked look keeps the
        // SwitchDefaults values.
        Switch(
            checked = isChecked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = ThemeColors.accent
            )
        )
    }
}

/**
 * Draws a circular swatch whose size comes from the caller's modifier; aspectRatio(1f) then makes
 * it square, so the circle is round.
 */
@Composable
fun ColorSelectionItem(color: androidx.compose.ui.graphics.Color, isSelected: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // The border comes after background and clickable in the chain, so a selected swatch shows a
    // 2dp white ring over its fill; an unselected one gets a zero-width transparent border.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .background(color, CircleShape)
            .clickable(onClick = onClick)
            .border(
                width = if (isSelected) 2.dp else 0.dp,
                color = if (isSelected) Color.White else Color.Transparent,
                shape = CircleShape
            )
    )
}
