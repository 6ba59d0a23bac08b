package mapstyle

import map.MapStyleType

/**
 * What the map shows besides the data: the style, POI labels (pref mapShowAddressName), 3D
 * buildings (mapShowBuildings) and the base map (mapShowBaseMap).
 */
data class MapStyleConfig(
    val type: MapStyleType,
    val poisEnabled: Boolean,
    val building3dEffectEnable: Boolean,
    val baseMapEnabled: Boolean
)
