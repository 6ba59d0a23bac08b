// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): how a style
// property is set.
package com.mapbox.maps;

public enum StylePropertyValueKind {
    UNDEFINED,
    CONSTANT,
    EXPRESSION,
    TRANSITION
}
