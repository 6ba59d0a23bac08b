/*
 * Lets the user pick a favourite place by panning a full-screen map under a fixed centre pin and
 * setting a radius with a slider, then hands the result to a save action. A preference decides
 * whether the map is Mapbox or the Tencent map. Each map section reports its camera centre through
 * onCameraChanged, which rewrites the latitude and longitude state, and that change restarts the
 * reverse-geocoding effect that fills the address bar. Each section draws the range circle from
 * the slider value: the Tencent map uses a native circle overlay, while Mapbox rewrites a GeoJSON
 * source with a 64-segment polygon from makeCirclePolygon. The screen owns the state and passes it
 * down, and each map view is remembered and driven by a lifecycle observer.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import com.belsaren.android.footprint.model.FavoritePlace
import com.belsaren.android.footprint.prefs.AppPrefs
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.GlyphsRasterizationMode
import com.mapbox.maps.GlyphsRasterizationOptions
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.MapOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import app.browser.CoordinateConverter
import theme.ThemeColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Add Favorite Place Screen
 * Provides map for selecting location and range
 * Supports both Mapbox and Tencent Map initialization
 */
@Composable
fun AddFavoritePlaceScreen(
    place: FavoritePlace?,
    onBackClick: () -> Unit,
    onSave: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    
    // Is using international map?
    val isInternational = AppPrefs.sharedInstance.mapUseInternationalMap
    
    // Coordinates
    val initialLat = place?.latitude ?: AppPrefs.sharedInstance.lastLocationLatitude
    // Starting coordinates come from the edited place, else from the lastLocation values kept in
    // AppPrefs.
    val initialLng = place?.longitude ?: AppPrefs.sharedInstance.lastLocationLongitude
    
    // Pair of (longitude, latitude), converted for the Tencent map when not international
    val (mapLongitude, mapLatitude) = remember(initialLat, initialLng, isInternational) {
        // Each coordinate that is exactly 0.0 is replaced separately by a fixed fallback, so
        // latitude 0.0 with longitude 120.0 becomes (30.67, 120.0). The remember keys mean this
        // step and the conversion run again only if the inputs or the map choice change.
        val lat = if (initialLat == 0.0) 30.67 else initialLat
        val lng = if (initialLng == 0.0) 104.06 else initialLng
        if (isInternational) {
            Pair(lng, lat)
        } else {
            // For the Tencent map the pair is passed to CoordinateConverter.convert with longitude
            // first, and its result is destructured in the same (longitude, latitude) order as the
            // Mapbox branch.
            CoordinateConverter.convert(lng, lat)
        }
    }
    
    // These holders are remembered without keys, so they keep the first computed centre, and after
    // that only the map camera callbacks move them. The holders themselves, not just their values,
    // are passed to resolveAddressText and to the save action.
    val latitudeState = remember { mutableStateOf(mapLatitude) }
    val longitudeState = remember { mutableStateOf(mapLongitude) }
    val addressState = remember { mutableStateOf(place?.address ?: "") }
    // A new place starts with a radius of 100, and an existing place's radius is converted to
    // Float for the slider.
    val mapRangeState = remember { mutableStateOf(place?.radius?.toFloat() ?: 100f) }
    var latitude by latitudeState
    var longitude by longitudeState
    var address by addressState
    var mapRange by mapRangeState
    
    // Loading address text
    val loadingText = stringResource(R.string.fav_places_address_loading)
    
    // Runs once on first composition and puts the loading text into an empty address.
    LaunchedEffect(Unit) {
        if (address.isEmpty()) {
            address = loadingText
        }
    }
    
    // Reverse geocode address
    val geoManager = remember { TencentGeoManager.getInstance(context) }
    
    // Reverse geocode when location changes
    LaunchedEffect(latitude, longitude) {
        // LaunchedEffect cancels its previous run whenever latitude or longitude change. During a
        // pan, each new centre therefore restarts the lookup, and the bar shows the loading text
        // until the latest lookup finishes.
        address = loadingText
        // The POI name or the composed address replaces the loading text; a failed lookup shows
        // the centre's coordinates.
        resolveAddressText(loadingText, isInternational, geoManager, addressState, latitudeState, longitudeState)
    }
    
    val themeColor = ThemeColors.primary
    
    // Children are stacked in order, so the map is the bottom layer and the address bar, pin and
    // controls draw over it. The pin is shifted up by half its 48dp size so its lower end, not its
    // middle, marks the map centre. The bottom bar's empty clickable takes taps on the bar so they
    // do not reach the map below.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Map section
        if (isInternational) {
            // Mapbox map
            MapboxMapSection(
                context = context,
                lifecycleOwner = lifecycleOwner,
                mapLatitude = mapLatitude,
                mapLongitude = mapLongitude,
                mapRange = mapRange,
                onCameraChanged = { newLat, newLng ->
                    longitude = newLng
                    latitude = newLat
                }
            )
        } else {
            // Tencent map
            TencentMapSection(
                context = context,
                lifecycleOwner = lifecycleOwner,
                latitude = mapLatitude,
                longitude = mapLongitude,
                centerLatitude = latitude,
                centerLongitude = longitude,
                radius = mapRange,
                onCameraChanged = { newLat, newLng ->
                    longitude = newLng
                    latitude = newLat
                }
            )
        }
        
        // Top address bar
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.8f),
                            Color.Transparent
                        )
                    )
                )
                .padding(top = 50.dp, bottom = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = address,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = themeColor
            )
        }
        
        // Center pin
        Icon(
            imageVector = Icons.Default.LocationOn,
            contentDescription = "Center",
            modifier = Modifier
                .size(48.dp)
                .align(Alignment.Center)
                .offset(y = (-24).dp),
            tint = themeColor
        )
        
        // Bottom control bar
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Color(0xFF0F1419).copy(alpha = 0.9f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {}
                .padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Range slider
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = stringResource(R.string.fav_places_range),
                    fontSize = 14.sp,
                    color = Color(0xFF0091FF)
                )
                
                Spacer(modifier = Modifier.width(8.dp))
                
                // The slider is continuous from 50 to 500. Each change updates mapRange, and both
                // map sections key their circle redraw on that value.
                Slider(
                    value = mapRange,
                    onValueChange = { mapRange = it },
                    valueRange = 50f..500f,
                    steps = 0, // No discrete steps
                    modifier = Modifier.weight(1f)
                )
                
                // The label truncates the radius, so 123.7 shows as 123.
                Text(
                    text = stringResource(R.string.fav_places_radius_unit, mapRange.toInt()),
                    fontSize = 14.sp,
                    color = Color.White
                )
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Save button
            Button(
                // The centre, address and radius are saved; the address also names the place.
                onClick = SaveFavoritePlaceAction(
                    isInternational, place, context, onSave,
                    latitudeState, longitudeState, addressState, mapRangeState
                ),
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF0091FF)
                )
            ) {
                Text(text = stringResource(R.string.fav_places_save_to_my_places))
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // Back button
            OutlinedButton(
                onClick = onBackClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = themeColor
                ),
                border = BorderStroke(1.dp, themeColor)
            ) {
                Text(text = stringResource(R.string.fav_places_back))
            }
            
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Mapbox map section
 */
@Composable
fun MapboxMapSection(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    mapLatitude: Double,
    mapLongitude: Double,
    mapRange: Float,
    onCameraChanged: (Double, Double) -> Unit
) {
    // Stays null until the AndroidView factory stores the map, and the effects below are keyed on
    // it so they run again once it is set.
    val mapboxMap = remember { mutableStateOf<MapboxMap?>(null) }
    // The camera listener is registered only once, in the factory, so it reads the range through
    // this updated state and not the value captured when it was registered.
    val currentRange by rememberUpdatedState(mapRange)
    
    // Create MapView rendered on a TextureView
    val mapView = remember {
        // Ideographic glyphs are rasterized on the device with a sans-serif font.
        val mapOptions = MapOptions.Builder()
            .glyphsRasterizationOptions(
                GlyphsRasterizationOptions.Builder()
                    .fontFamily("sans-serif")
                    .rasterizationMode(GlyphsRasterizationMode.IDEOGRAPHS_RASTERIZED_LOCALLY)
                    .build()
            )
            .build()
        
        // textureView = true makes the map render into a TextureView.
        val mapInitOptions = MapInitOptions(
            context = context,
            mapOptions = mapOptions,
            textureView = true
        )
        
        MapView(context, mapInitOptions)
    }
    
    // Handle lifecycle
    DisposableEffect(lifecycleOwner) {
        // Only start, stop and destroy are forwarded to the map view, and other lifecycle events
        // are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // The observer is removed and the map view is stopped and destroyed when the
            // screen leaves the composition.
            lifecycleOwner.lifecycle.removeObserver(observer)
            mapView.onStop()
            mapView.onDestroy()
        }
    }
    
    // Load map style, with the range circle's source and layers
    LaunchedEffect(mapboxMap.value) {
        // Keyed on the map value, so it runs first while the value is still null and again after
        // the factory stores the map.
        mapboxMap.loadMapboxStyle()
    }
    
    // Update range circle
    LaunchedEffect(mapboxMap.value, mapRange) {
        // getStyle() gives null until a style has loaded, and then nothing is drawn here. The
        // circle is centred on the current camera centre, not the starting one.
        mapboxMap.value?.let { map ->
            map.getStyle()?.let { style ->
                val center = map.cameraState.center
                updateRangeCircle(style, center.latitude(), center.longitude(), mapRange.toDouble())
            }
        }
    }
    
    // Initialize map
    AndroidView(
        factory = {
            mapView.mapboxMap.let { map ->
                map.setCamera(
                    CameraOptions.Builder()
                        .center(Point.fromLngLat(mapLongitude, mapLatitude))
                        .zoom(15.5)
                        .pitch(15.0)
                        .bearing(30.0)
                        .build()
                )
                // Setting this state triggers the style and range effects above.
                mapboxMap.value = map
                
                // Once the style is ready, the circle is drawn at the starting centre with the
                // range current at this moment.
                map.getStyle { style ->
                    updateRangeCircle(style, mapLatitude, mapLongitude, mapRange.toDouble())
                }
                
                // Listen to camera changes
                map.subscribeCameraChanged {
                    // Every camera change redraws the circle around the new centre with the latest
                    // range. It then reports the centre upward, which updates the screen
                    // coordinates and restarts the address lookup.
                    val center = map.cameraState.center
                    map.getStyle()?.let { style ->
                        updateRangeCircle(style, center.latitude(), center.longitude(), currentRange.toDouble())
                    }
                    onCameraChanged(center.latitude(), center.longitude())
                }
            }
            mapView
        },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Tencent map section
 */
@Composable
fun TencentMapSection(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    latitude: Double,
    longitude: Double,
    centerLatitude: Double,
    centerLongitude: Double,
    radius: Float,
    onCameraChanged: (Double, Double) -> Unit
) {
    // Remembered so that recomposition keeps using one native map view.
    val mapView = remember { TextureMapView(context) }
    var tencentMap by remember { mutableStateOf<TencentMap?>(null) }
    var rangeCircle by remember { mutableStateOf<Circle?>(null) }
    
    // Handle lifecycle
    DisposableEffect(lifecycleOwner) {
        // Unlike the Mapbox section, resume and pause are forwarded as well.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                Lifecycle.Event.ON_DESTROY -> mapView.onDestroy()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Teardown calls pause, stop and destroy in the same order the lifecycle would.
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }
    
    // Update range circle
    LaunchedEffect(radius, centerLatitude, centerLongitude, tencentMap) {
        // Nothing is drawn until the factory stores the map. The old circle is removed before the
        // new one is added, so only one exists at a time. Because the centre follows every camera
        // callback, this effect runs again on each camera move.
        tencentMap?.let { map ->
            rangeCircle?.remove()
            rangeCircle = map.addCircle(
                CircleOptions()
                    .center(LatLng(centerLatitude, centerLongitude))
                    .radius(radius.toDouble())
            )
        }
    }
    
    // Initialize map
    AndroidView(
        factory = {
            mapView.map.let { map ->
                tencentMap = map
                
                // Move to location
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(latitude, longitude),
                        15f
                    )
                )
                
                // Listen to camera changes
                map.setOnCameraChangeListener(object : TencentMap.OnCameraChangeListener {
                    // Called repeatedly while the camera moves, so the centre, the circle and the
                    // address follow the pan as it happens.
                    override fun onCameraChange(cameraPosition: CameraPosition) {
                        val target = cameraPosition.target
                        onCameraChanged(target.latitude, target.longitude)
                    }
                    
                    // Also reports the centre where the camera comes to rest, after the last
                    // in-motion callback.
                    override fun onCameraChangeFinished(cameraPosition: CameraPosition) {
                        val target = cameraPosition.target
                        onCameraChanged(target.latitude, target.longitude)
                    }
                })
            }
            mapView
        },
        modifier = Modifier.fillMaxSize()
    )
}

/**
 * Calculate circle polygon points for range display
 */
fun makeCirclePolygon(latitude: Double, longitude: Double, radiusMeters: Double): Polygon {
    // Earth radius in metres, used to turn the radius in metres into an angle.
    val earthRadiusMeters = 6371000.0
    val points = mutableListOf<Point>()
    val pointCount = 64
    
    // The range 0..pointCount gives 65 points. i % pointCount makes the last angle 0 again, so the
    // ring ends on its first point and is closed. Angle 0 points due north (cos 1, sin 0) and 90°
    // points due east.
    for (i in 0..pointCount) {
        val angle = Math.toRadians(360.0 / pointCount * (i % pointCount))
        // A flat-earth approximation: metres become radians of latitude by dividing by the Earth
        // radius, and the longitude offset is also divided by cos(latitude) because meridians
        // converge. For example, 100 m at latitude 30.67 gives about 0.000899° of latitude and
        // 0.001046° of longitude. As the latitude nears ±90° the longitude offset grows without
        // bound.
        val latOffset = cos(angle) * (radiusMeters / earthRadiusMeters)
        val lonOffset = sin(angle) * (radiusMeters / (cos(Math.toRadians(latitude)) * earthRadiusMeters))
        
        val lat = Math.toDegrees(latOffset) + latitude
        val lon = Math.toDegrees(lonOffset) + longitude
        points.add(Point.fromLngLat(lon, lat))
    }
    
    // A single outer ring with no holes.
    return Polygon.fromLngLats(listOf(points))
}

/**
 * Update range circle on Mapbox map
 */
fun updateRangeCircle(style: com.mapbox.maps.Style, mapLatitude: Double, mapLongitude: Double, radius: Double) {
    // Any exception from the style is printed and swallowed, so a failed redraw does not escape
    // into the camera listener or the effects that call this.
    try {
        // Get the source for range circle
        val source = style.getSourceAs<GeoJsonSource>("fav-range-circle-source")
        
        // The source must already have been added to the style under this id. If it is absent, the
        // call does nothing.
        if (source != null) {
            val polygon = makeCirclePolygon(mapLatitude, mapLongitude, radius)
            val feature = Feature.fromGeometry(polygon)
            
            // Replaces all of the source's data with this one polygon feature, so the previous
            // circle disappears.
            source.feature(feature)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
