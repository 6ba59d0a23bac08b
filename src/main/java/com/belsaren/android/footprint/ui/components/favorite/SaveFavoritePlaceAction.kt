/*
 * Saves the favorite place being edited. It reads the name, coordinates and radius from the
 * Compose states, converts the coordinates to WGS-84 when they are not already in it, and then
 * either replaces the existing place in the manager's list or appends a new one, calling
 * onSaveSuccess at the end. The name is written to both name and address.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.content.Context
import androidx.compose.runtime.MutableState
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.Manager.FavoritePlaceManager
import com.belsaren.android.footprint.model.FavoritePlace

class SaveFavoritePlaceAction(
    val isWgs84: Boolean,
    val existingPlace: FavoritePlace?,
    val context: Context,
    val onSaveSuccess: () -> Unit,
    val latitudeState: MutableState<Double>,
    val longitudeState: MutableState<Double>,
    val nameState: MutableState<String>,
    val radiusState: MutableState<Float>
) : Function0<Unit> {
    override fun invoke() {
        // Coordinates not yet in WGS-84 are converted before saving
        val (targetLat, targetLng) = if (isWgs84) {
            latitudeState.value to longitudeState.value
        } else {
            CoordinateConverter.gcj02ToWgs84(
                longitudeState.value,
                latitudeState.value
            ).let { (lng, lat) -> lat to lng }
        }

        if (existingPlace != null) {
            // The radius is stored as an Int and truncated, so 150.7 m becomes 150.
            val updatedPlace = existingPlace.copy(
                name = nameState.value,
                address = nameState.value,
                latitude = targetLat,
                longitude = targetLng,
                radius = radiusState.value.toInt()
            )

            val favoritePlaceManager = FavoritePlaceManager.getInstance(context)
            var favoritePlaceManager1: MutableList<FavoritePlace> = ArrayList<FavoritePlace>(favoritePlaceManager.favoritePlaces.value)
            val target = updatedPlace
            // The edited copy keeps the original id, so this finds the stored entry with that id;
            // when none matches, nothing is written.
            val index = favoritePlaceManager1.indexOfFirst { it.id == target.id }

            if (index != -1) {
                favoritePlaceManager1[index] = target
                favoritePlaceManager.savePlaces(ArrayList(favoritePlaceManager1))
            }
        } else {
            val newPlace = FavoritePlace(
                name = nameState.value,
                address = nameState.value,
                latitude = targetLat,
                longitude = targetLng,
                radius = radiusState.value.toInt()
            )
            val favoritePlaceManager = FavoritePlaceManager.getInstance(context)
            val favoritePlaceManager1 = ArrayList<FavoritePlace>(favoritePlaceManager.favoritePlaces.value)
            favoritePlaceManager1.add(newPlace)
            favoritePlaceManager.savePlaces(favoritePlaceManager1)

        }
        // Runs after either branch, including when no stored entry matched the id.
        onSaveSuccess()
    }
}
