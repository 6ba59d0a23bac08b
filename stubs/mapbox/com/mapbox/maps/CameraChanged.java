// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the event
// passed to camera-changed subscribers.
package com.mapbox.maps;

import java.util.Date;

public final class CameraChanged {
    private final CameraState cameraState;
    private final Date timestamp;

    public CameraChanged(CameraState cameraState, Date timestamp) {
        this.cameraState = cameraState;
        this.timestamp = timestamp;
    }

    public CameraState getCameraState() { return cameraState; }
    public Date getTimestamp() { return timestamp; }
}
