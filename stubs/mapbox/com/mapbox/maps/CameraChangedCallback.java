// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the callback
// of MapboxMap.subscribeCameraChanged.
package com.mapbox.maps;

public interface CameraChangedCallback {
    void run(CameraChanged cameraChanged);
}
