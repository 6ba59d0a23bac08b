// Stand-in for the Mapbox Maps SDK (com.mapbox.common, not served): the handle a subscription
// returns; cancel() ends it.
package com.mapbox.common;

public interface Cancelable {
    void cancel();
}
