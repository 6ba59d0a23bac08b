/*
 * Fills four Compose states for the track overview from stored city data, working on the IO
 * dispatcher. Visited-city stats and photo-city stats are fetched at the same time. Visited
 * results are published first: city cards sorted by spot count, map points and city tags. Photo
 * cities not already present are then merged in, and each list is republished only if it grew.
 * Shared name sets keep each city once across both sources, so visited data wins over photo data
 * for the same name, and coordinates where both values are exactly 0.0 are treated as missing.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.CityDataManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.CityDataRealmModel
import geo.TrackPoint
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun loadOverviewData(
    context: Context,
    displayItems: MutableState<List<CityCardDisplayItem>>,
    allVisitedCityPoints: MutableState<List<TrackPoint>>,
    cityTags: MutableState<List<CityTagItem>>,
    hasPhotoData: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        // coroutineScope makes the function wait for both async jobs, and a failure in one cancels
        // the other and is rethrown to the caller.
        coroutineScope {
            val cityDataManager = CityDataManager.getInstance(context)
            val realm: Realm = RealmModelManager.getInstance().realm

            val realmDataJob = async {
                cityDataManager.getVisitedCitiesCompleteStats(2)
            }
            val photoDataJob = async {
                cityDataManager.getPhotoCityStats()
            }

            // Build display items from the visited city stats
            val allCityDisplayItemsList = realmDataJob.await()
            // Also used by the photo merge below: add returns false for a name already seen, so
            // each city yields one card, and visited stats take priority over photo stats.
            val seenCityNamesForDisplay = mutableSetOf<String>()
            val cityDisplayItemsList = mutableListOf<CityCardDisplayItem>()
            for (spotItem in allCityDisplayItemsList) {
                // Empty names are dropped; for example, stats named [A, A, ""] produce a single
                // card for A.
                if (spotItem.cityName.isNotEmpty() && seenCityNamesForDisplay.add(spotItem.cityName)) {
                    cityDisplayItemsList.add(
                        CityCardDisplayItem(
                            cityName = spotItem.cityName,
                            spotsCount = spotItem.trackPointCount,
                            isFromPhoto = false
                        )
                    )
                }
            }

            // Sort by spot count in descending order
            cityDisplayItemsList.sortByDescending { it.spotsCount }
            // Published now so the UI can show visited cities before the photo job finishes.
            displayItems.value = cityDisplayItemsList.toList()

            // Build city points and tags from the stored city data
            val cityDataRealmModels = realm.query<CityDataRealmModel>("TRUEPREDICATE").find()

            val currentAllVisitedPoints = mutableListOf<TrackPoint>()
            val cityCoordinatesMap = mutableMapOf<String, Pair<Double, Double>>()
            for (realmModel in cityDataRealmModels) {
                // Skips records whose latitude and longitude are both 0.0; a record at (0.0, 5.0)
                // is still kept.
                if (!(realmModel.cityLatitude == 0.0 && realmModel.cityLongitude == 0.0)) {
                    // The arguments are passed longitude first, whereas the coordinates map below
                    // stores latitude first.
                    currentAllVisitedPoints.add(TrackPoint(realmModel.cityLongitude, realmModel.cityLatitude))

                    val displayName = getDisplayCityName(realmModel)
                    // Keep the first coordinates found for each display name
                    if (displayName.isNotEmpty() && !cityCoordinatesMap.containsKey(displayName)) {
                        cityCoordinatesMap[displayName] = Pair(realmModel.cityLatitude, realmModel.cityLongitude)
                    }
                }
            }
            allVisitedCityPoints.value = currentAllVisitedPoints

            val cityTagItems = mutableListOf<CityTagItem>()
            val processedCityTagNames = mutableSetOf<String>()
            for (spotItem in allCityDisplayItemsList) {
                // A visited city gets a tag only if its name matches a stored record's display
                // name; unmatched cities are left out without notice.
                val coordinates = cityCoordinatesMap[spotItem.cityName]

                if (coordinates != null && !(coordinates.first == 0.0 && coordinates.second == 0.0)) {
                    if (processedCityTagNames.add(spotItem.cityName)) {
                        cityTagItems.add(
                            CityTagItem(
                                cityName = spotItem.cityName,
                                latitude = coordinates.first,
                                longitude = coordinates.second,
                                isPhoto = false
                            )
                        )
                    }
                }
            }
            cityTags.value = cityTagItems.toList()

            // Awaited only after visited results are published, so slow photo stats do not delay
            // them.
            val photoStats = photoDataJob.await()

            // Only ever set to true here, so an empty photo result leaves the caller's earlier
            // value in place.
            if (photoStats.isNotEmpty()) {
                hasPhotoData.value = true
            }

            var uiListChangedByPhotos = false
            for (stat in photoStats) {
                if (stat.cityName.isNotEmpty() && seenCityNamesForDisplay.add(stat.cityName)) {
                    cityDisplayItemsList.add(
                        CityCardDisplayItem(
                            cityName = stat.cityName,
                            spotsCount = stat.photoCount,
                            isFromPhoto = true
                        )
                    )
                    uiListChangedByPhotos = true
                }
            }

            // Photo cards join the same list and are ranked by photo count against spot counts in
            // a single sort.
            if (uiListChangedByPhotos) {
                cityDisplayItemsList.sortByDescending { it.spotsCount } // Re-sort
                displayItems.value = cityDisplayItemsList.toList()
            }

            // Starts from the visited tags; processedCityTagNames still holds their names, so a
            // photo stat for an already tagged city adds no second tag.
            val updatedCityTagsList = cityTagItems.toMutableList()
            var tagsListChangedByPhotos = false
            for (stat in photoStats) {
                // A photo city without coordinates can still get a card above, but it gets no tag.
                if (stat.latitude == 0.0 && stat.longitude == 0.0) {
                    continue
                }
                if (processedCityTagNames.add(stat.cityName)) { // Check against tags added from Realm data
                    updatedCityTagsList.add(
                        CityTagItem(
                            cityName = stat.cityName,
                            latitude = stat.latitude,
                            longitude = stat.longitude,
                            isPhoto = true
                        )
                    )
                    tagsListChangedByPhotos = true
                }
            }
            // Republished only on change, which avoids a state write when every photo city was
            // already tagged.
            if (tagsListChangedByPhotos) {
                cityTags.value = updatedCityTagsList.toList()
            }
        }
    }
}
