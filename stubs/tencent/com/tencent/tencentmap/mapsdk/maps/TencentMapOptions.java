// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): options
// a map view is created with.
package com.tencent.tencentmap.mapsdk.maps;

public final class TencentMapOptions {
    private String customAssetsPath;

    public TencentMapOptions setCustomAssetsPath(String path) {
        customAssetsPath = path;
        return this;
    }

    public String getCustomAssetsPath() {
        return customAssetsPath;
    }
}
