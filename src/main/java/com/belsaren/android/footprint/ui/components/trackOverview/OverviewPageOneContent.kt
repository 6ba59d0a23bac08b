/*
 * Lays out the bottom panel of the overview's first page: a three-way map-style switcher, a card
 * listing covered cities, and a swipe-up hint. Choosing the first style always writes
 * selectedSwitcherIndex. Choosing any other style while isVip2 is false raises the shared VIP
 * prompt flag instead and leaves the selection unchanged. The city card appears only when
 * displayItems is non-empty. Its title wording and chip colours depend on whether photo-derived
 * data shows up in any of the inputs it checks.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import geo.TrackPoint
import theme.ThemeColors

/**
 * First page content
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AnimatedVisibilityScope.OverviewPageOneContent(
    userManager: UserManager,
    selectedSwitcherIndex: MutableState<Int>,
    showVipPromptDialog: MutableState<Boolean>,
    displayItems: MutableState<List<CityCardDisplayItem>>,
    photoCities: List<TrackPoint>,
    hasPhotoData: State<Boolean>,
    cityTags: State<List<CityTagItem>>,
) {
    // The outer box fills the screen so the column can be pinned to its bottom edge.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 16.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each option's list position is the value written to selectedSwitcherIndex, so
            // reordering these strings changes which index means which style.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.Black.copy(alpha = 0.5f))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Built during composition, so the labels come from string resources for the
                // current locale.
                val switcherOptions = listOf(
                    stringResource(R.string.globe_pixel_map),
                    stringResource(R.string.globe_outline_map),
                    stringResource(R.string.globe_realistic_map)
                )

                // Selection is shown by comparing the shared index with each position; for
                // example, index 1 gives the second option a white background and black
                // medium-weight text.
                switcherOptions.forEachIndexed { index, title ->
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (selectedSwitcherIndex.value == index) Color.White.copy(alpha = 0.9f) else Color.Transparent)
                            .clickable {
                                // Map styles other than the first one require VIP
                                if (index > 0 && !userManager.isVip2) {
                                    // A tap on index 1 or 2 by a non-VIP user only opens the
                                    // prompt; the dismiss and upgrade buttons in this package
                                    // close it again.
                                    showVipPromptDialog.value = true
                                } else {
                                    selectedSwitcherIndex.value = index
                                }
                            }
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = title,
                            color = if (selectedSwitcherIndex.value == index) Color.Black else Color.LightGray,
                            fontSize = 11.sp,
                            fontWeight = if (selectedSwitcherIndex.value == index) FontWeight.Medium else FontWeight.Normal
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))

            // With no city items the whole card is left out, and the 12dp and 16dp spacers around
            // it leave a 28dp gap.
            if (displayItems.value.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.5f))
                        .padding(start = 2.dp, top = 12.dp, end = 2.dp, bottom = 2.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // Only count photo data if it actually exists
                        // From the photo stats (hasPhotoData)
                        // From cityTags (which includes photos from getPhotoCityStats)
                        // From displayItems (which includes photo cities)
                        val hasActualPhotoData = hasPhotoData.value ||
                                photoCities.isNotEmpty() ||
                                cityTags.value.any { it.isPhoto } ||
                                displayItems.value.any { it.isFromPhoto }

                        // Either string receives the card count, which includes photo-only cities,
                        // as its format argument; for example, an empty photoCities list with one
                        // tag marked isPhoto still selects the photo wording.
                        val titleText = if (hasActualPhotoData) {
                            stringResource(R.string.cities_covered_with_photo, displayItems.value.size)
                        } else {
                            stringResource(R.string.cities_covered, displayItems.value.size)
                        }

                        Text(
                            text = titleText,
                            color = ThemeColors.subtitle.copy(alpha = 0.8f),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // maxLines = 3 caps the chips at three rows, so cities past that are not
                        // drawn even though the title count includes them.
                        FlowRow(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(3.dp),
                            verticalArrangement = Arrangement.spacedBy(3.dp),
                            maxLines = 3
                        ) {
                            // Chips are drawn in list order, so whichever items come first take
                            // the three visible rows.
                            displayItems.value.forEach { item ->
                                Box(
                                    modifier = Modifier
                                        .clip(CircleShape)
                                        .background(
                                            if (item.isFromPhoto) {
                                                // Photo-only cities get a fixed blue chip and
                                                // visited ones the theme accent, so the two sources
                                                // can be told apart.
                                                Color(0xFF2196F3)
                                            } else {
                                                ThemeColors.accent
                                            }
                                        )
                                        .padding(horizontal = 6.dp, vertical = 0.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    Text(
                                        text = item.cityName,
                                        color = Color.White,
                                        fontSize = 10.sp
                                    )
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // The hint is shown even when the city card is hidden.
            Text(
                text = stringResource(R.string.track_overview_swipe_up),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 11.sp
            )
        }
    }
}
