/*
 * Immutable value holding one point's projected screen position, depth, raw altitude, latitude,
 * longitude and a time in seconds. It provides field-by-field equality, hashing and a readable
 * toString.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

public final class Projected3DVertex {
   public final float screenX;
   public final float screenY;
   public final float baseY;
   public final double depth;
   public final double rawAltitude;
   public final double lat;
   public final double lng;
   public final long timeSec;

   public Projected3DVertex(float screenX, float screenY, float baseY, double depth, double rawAltitude, double lat, double lng, long timeSec) {
      this.screenX = screenX;
      this.screenY = screenY;
      this.baseY = baseY;
      this.depth = depth;
      this.rawAltitude = rawAltitude;
      this.lat = lat;
      this.lng = lng;
      this.timeSec = timeSec;
   }

   /**
    * Folds the eight field hashes together with the usual 31 multiplier, starting from screenX and
    * adding timeSec last without a final multiply. It uses the same fields as equals, so equal
    * vertices hash equally.
    */
   public final int hashCode() {
      int result = Float.hashCode(this.screenX) * 31;
      result = (result + Float.hashCode(this.screenY)) * 31;
      result = (result + Float.hashCode(this.baseY)) * 31;
      result = (result + Double.hashCode(this.depth)) * 31;
      result = (result + Double.hashCode(this.rawAltitude)) * 31;
      result = (result + Double.hashCode(this.lat)) * 31;
      result = (result + Double.hashCode(this.lng)) * 31;
      return Long.hashCode(this.timeSec) + result;
   }

   /**
    * Prints all eight fields in declaration order, using Java's default string form for floats,
    * doubles and longs.
    */
   public final String toString() {
      return "Projected3DVertex(screenX=" + this.screenX + ", screenY=" + this.screenY + ", baseY=" + this.baseY + ", depth=" + this.depth + ", rawAltitude=" + this.rawAltitude + ", lat=" + this.lat + ", lng=" + this.lng + ", timeSec=" + this.timeSec + ")";
   }

   /**
    * Floats and doubles are compared with Float.compare and Double.compare rather than ==, so NaN
    * equals NaN and 0.0 differs from -0.0. This matches the bit-based Float.hashCode and
    * Double.hashCode, and the first differing field ends the check.
    */
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Projected3DVertex)) {
         return false;
      } else {
         Projected3DVertex vertex = (Projected3DVertex)other;
         if (Float.compare(this.screenX, vertex.screenX) != 0) {
            return false;
         } else if (Float.compare(this.screenY, vertex.screenY) != 0) {
            return false;
         } else if (Float.compare(this.baseY, vertex.baseY) != 0) {
            return false;
         } else if (Double.compare(this.depth, vertex.depth) != 0) {
            return false;
         } else if (Double.compare(this.rawAltitude, vertex.rawAltitude) != 0) {
            return false;
         } else if (Double.compare(this.lat, vertex.lat) != 0) {
            return false;
         } else if (Double.compare(this.lng, vertex.lng) != 0) {
            return false;
         } else {
            // timeSec is a long, so plain == is an exact comparison.
            return this.timeSec == vertex.timeSec;
         }
      }
   }
}
