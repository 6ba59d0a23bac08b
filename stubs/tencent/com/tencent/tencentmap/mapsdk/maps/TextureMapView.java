// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls
// is not served): the map view drawn through a TextureView in the real SDK; here the same plain
// view as MapView.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, TencentMapOptions options) {
        super(context, options);
    }
}
