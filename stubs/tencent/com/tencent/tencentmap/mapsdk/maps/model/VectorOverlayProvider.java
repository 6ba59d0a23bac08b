// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): what a
// vector overlay (such as a scatter plot) is drawn from.
package com.tencent.tencentmap.mapsdk.maps.model;

public abstract class VectorOverlayProvider {
}
