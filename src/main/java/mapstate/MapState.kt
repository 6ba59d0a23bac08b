package mapstate

/*
 * The parameter types of map/tencent/TencentMapHelpers.kt's TencentMapContent, joined to the classes
 * the map screen hands it. Its restart lambda (TencentMapScreenContent.java) gives the same positions
 * as a TrackPoint, a PhotoStyle, the style config and a TrackStyle.
 */

/** The engine's inputs that its other parameters don't carry (see MapContent). */
typealias MapViewState = com.belsaren.android.footprint.ui.components.mapScreen.MapEngineParams

/** The selected point: the map marks it and moves the camera to it. */
typealias MapFocusRequest = geo.TrackPoint

typealias MapLayerConfig = mapdata.PhotoStyle

/** Base map style, POI labels (显示地名) and 3D buildings (显示建筑). */
typealias MapDisplaySettings = mapstyle.MapStyleConfig

typealias TrackDisplayMode = model.TrackStyle
