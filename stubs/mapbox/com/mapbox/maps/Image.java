// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): an image
// registered on a style.
package com.mapbox.maps;

import android.graphics.Bitmap;

public final class Image {
    private final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
    public Bitmap getBitmap() { return bitmap; }
}
