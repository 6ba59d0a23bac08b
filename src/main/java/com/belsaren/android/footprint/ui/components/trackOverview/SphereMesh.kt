package com.belsaren.android.footprint.ui.components.trackOverview

/**
 * The textured globe's unit-sphere grid (36 rows of 72 cells, 73 vertices a row) with its texture
 * coordinates, and the buffers RegionOutlineGlobeDrawer fills on each frame: screen points, texture
 * points (two values a vertex) and the indices of the triangles that face the viewer.
 */
class SphereMesh(
    val vertexX: FloatArray,
    val vertexY: FloatArray,
    val vertexZ: FloatArray,
    val texU: FloatArray,
    val texV: FloatArray
) {
    val vertexCount = vertexX.size
    val screenPoints = FloatArray(vertexCount * 2)
    val texCoords = FloatArray(vertexCount * 2)
    val indices = ShortArray(36 * 72 * 2 * 3)
}
