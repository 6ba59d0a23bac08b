// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the id and
// type of one layer or source of a style.
package com.mapbox.maps;

public final class StyleObjectInfo {
    private final String id;
    private final String type;

    public StyleObjectInfo(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() { return id; }
    public String getType() { return type; }
}
