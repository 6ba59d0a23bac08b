/*
 * Draws a scrollable screen where the user picks one of three location modes, each shown as a
 * LocationModeCard. The current mode is read from PrefsStore.sharedInstance.runningModel into a
 * remembered Compose state. A card is marked selected when that value is 0, 2 or 1, for the
 * normal, saving and high-accuracy cards in that order. Each card's click goes to an action object
 * built with the location manager and that same state holder, and the two non-normal cards also
 * get the VIP flag and the context. Below the cards, a link opens a guide page through
 * BrowserLauncher, and a close button wraps onBackClick.
 */
package app.ui.locationmode

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.prefs.PrefsStore
import app.browser.BrowserLauncher

import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.crash.CrashActionRunner
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import com.belsaren.android.footprint.ui.components.dataBackup.DataBackupClickAction

@Composable
fun LocationModeScreen(
    locationManager: LocationManager2,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Remembered without keys, so UserManager.getInstance runs only on the first composition and
    // is not refreshed if the context later changes.
    val userManager = remember { UserManager.getInstance(context) }
    // isVip2 is read each time this function recomposes. The saving and high-accuracy click
    // actions are rebuilt only when this flag, the location manager or the context differs from
    // the last composition.
    val isVip = userManager.isVip2
    val showNotVip = !isVip
    // The preference is read once, on first composition, into a MutableState, and from then on the
    // screen reads only that state. Reading .value in the selected checks subscribes this
    // composable to it, so setting the value recomposes the screen and moves the highlighted
    // border.
    val stringPref = remember {
        mutableStateOf(PrefsStore.sharedInstance.runningModel)
    }
    // This is a second reference to the same state object. The click actions receive this holder,
    // so they share one value with the selected checks.
    var androidStringPref = stringPref
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
    ) {
        // verticalScroll comes before padding, so the 16dp side inset sits inside the scrolled
        // content and the whole column scrolls as one on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            Spacer(modifier = Modifier.height(50.dp))
            Text(
                text = stringResource(R.string.location_mode_title),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = stringResource(R.string.location_mode_desc),
                fontSize = 14.sp,
                color = Color.White.copy(alpha = 0.8f),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(30.dp))
            // Normal mode is highlighted when the stored value is 0. Its action is remembered by
            // locationManager alone, is not given the VIP flag, and this card never shows the
            // badge.
            LocationModeCard(
                title = stringResource(R.string.location_mode_normal_title),
                description = stringResource(R.string.location_mode_normal_desc),
                battery = stringResource(R.string.location_mode_normal_battery),
                accuracy = stringResource(R.string.location_mode_normal_accuracy),
                selected = androidStringPref.value == 0,
                onClick = remember(locationManager) {
                    { CrashActionRunner(5, locationManager, androidStringPref).invoke() }
                },
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Saving mode is highlighted when the stored value is 2, yet its ActivityAction gets 0
            // as the last argument. That argument is therefore not the stored mode number itself.
            LocationModeCard(
                title = stringResource(R.string.location_mode_saving_title),
                description = stringResource(R.string.location_mode_saving_desc),
                battery = stringResource(R.string.location_mode_saving_battery),
                accuracy = stringResource(R.string.location_mode_saving_accuracy),
                selected = androidStringPref.value == 2,
                onClick = remember(isVip, locationManager, context) {
                    // The action object is the remembered value itself rather than being wrapped
                    // in a lambda, so ActivityAction serves directly as the () -> Unit click
                    // handler.
                    ActivityAction(isVip, locationManager, context, androidStringPref, 0)
                },
                showVipBadge = showNotVip,
            )
            Spacer(modifier = Modifier.height(20.dp))
            // High-accuracy mode is highlighted when the stored value is 1. Like the saving card,
            // it shows the VIP badge only for users who are not VIP.
            LocationModeCard(
                title = stringResource(R.string.location_mode_high_accuracy_title),
                description = stringResource(R.string.location_mode_high_accuracy_desc),
                battery = stringResource(R.string.location_mode_high_accuracy_battery),
                accuracy = stringResource(R.string.location_mode_high_accuracy_accuracy),
                selected = androidStringPref.value == 1,
                onClick = remember(isVip, locationManager, context) {
                    ActivityAction(isVip, locationManager, context, androidStringPref, 1)
                },
                showVipBadge = showNotVip,
            )
            Spacer(modifier = Modifier.height(20.dp))
            // Because the text fills the width, the whole row is tappable and not just the glyphs.
            Text(
                text = stringResource(R.string.location_mode_more_info),
                fontSize = 14.sp,
                color = Color(0xFF4A90E2),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(context) {
                        {
                            // The page title is read through context at tap time, so it comes from
                            // the resources in effect when the link is tapped.
                            BrowserLauncher.open(
                                context,
                                "https://docs.app.example/md/guide.html",
                                context.getString(R.string.settings_menu_guide)
                            )
                        }
                    }),
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(30.dp))
            // DataBackupClickAction is likewise used as the () -> Unit handler. It is remembered
            // by onBackClick, so a new back callback yields a new handler.
            BottomCloseButton(
                text = stringResource(R.string.btn_close),
                onClick = remember(onBackClick) { DataBackupClickAction(onBackClick, 5) },
                modifier = Modifier.align(Alignment.CenterHorizontally),
            )
            Spacer(modifier = Modifier.height(50.dp))
        }
    }
}

/**
 * Draws one selectable mode card: a title with an optional VIP badge, then the description,
 * battery and accuracy lines. It holds no state of its own; the selected look and the click both
 * come from the caller.
 */
@Composable
fun LocationModeCard(
    title: String,
    description: String,
    battery: String,
    accuracy: String,
    selected: Boolean,
    showVipBadge: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An unselected card gets a 0dp border in the card's own fill color, so no outline shows; a
    // selected one gets a 1dp red outline. clickable sits before padding, so the 16dp inset is
    // part of the touch target.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF1E2A3A), RoundedCornerShape(12.dp))
            .border(
                width = if (selected) 1.dp else 0.dp,
                color = if (selected) Color(0xFFD92D34) else Color(0xFF1E2A3A),
                shape = RoundedCornerShape(12.dp),
            )
            .clickable(onClick = onClick)
            .padding(16.dp),
    ) {
        Column {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    text = title,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    color = Color.White,
                )
                // The badge is drawn only when the caller asks for it. LocationModeScreen passes
                // true on the saving and high-accuracy cards when the user is not VIP.
                if (showVipBadge) {
                    Box(
                        modifier = Modifier
                            .background(Color(0xFFD32F2F), RoundedCornerShape(6.dp))
                            .padding(horizontal = 4.dp, vertical = 0.dp),
                    ) {
                        // The explicit fontSize and fontWeight override the values in the
                        // labelSmall style, so that style supplies only its remaining attributes.
                        Text(
                            text = stringResource(R.string.label_vip),
                            fontSize = 7.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The three body lines share size, color and a 20sp line height, so wrapped text keeps
            // the same spacing across all of them.
            Text(
                text = description,
                fontSize = 14.sp,
                color = Color.White.copy(alpha = 0.8f),
                lineHeight = 20.sp,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = battery,
                fontSize = 14.sp,
                color = Color.White.copy(alpha = 0.8f),
                lineHeight = 20.sp,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = accuracy,
                fontSize = 14.sp,
                color = Color.White.copy(alpha = 0.8f),
                lineHeight = 20.sp,
            )
        }
    }
}
