/*
 * Freezes the 27 arguments of one MapContentComposablesKt.mapContentView call and its three saved
 * change-flag ints, and when invoked with a Composer repeats that call with the same values. The
 * constructor only assigns parameters to final fields, and invoke reads them back into locals in
 * parameter order. It then forces the first flags int and passes all three through
 * updateChangedFlags. Nothing is checked or computed along the way, so a null or odd value reaches
 * mapContentView exactly as given.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.location.LocationDataRecorder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function7;

import t2.n;

public final class MapControlsLambda implements Function2 {
   public final boolean isExpanded;
   public final boolean isSelected;
   public final Function1 onToggle;
   /**
    * Stored and passed on; this class never calls into the recorder itself.
    */
   public final LocationDataRecorder locationTracker;
   public final Function1 onLocate;
   public final Function0 onCenter;
   public final Function0 onZoomIn;
   public final int rows;
   public final int columns;
   public final int paddingStart;
   public final int paddingEnd;
   public final int paddingTop;
   public final n camera;
   public final Function1 onPan;
   public final Function1 onTilt;
   public final Function1 onRotate;
   public final int width;
   public final int height;
   public final int elevation;
   public final Function5 content;
   public final long durationMillis;
   public final Function1 onTap;
   public final Function2 onDrag;
   public final Function1 onRelease;
   public final Function1 onCancel;
   public final Function7 overlay;
   public final Modifier modifier;
   /**
    * At ten parameters per int, three bits each above the reserved low bit, the 27 parameters need
    * three ints. They cover parameters 1 to 10, 11 to 20 and 21 to 27.
    */
   public final int changedFlags1;
   public final int changedFlags2;
   public final int changedFlags3;

   /**
    * Field and parameter order match mapContentView's order. Neighbours of one type, such as the
    * five ints from rows to paddingTop or width, height and elevation, would still compile if
    * swapped but would pass the wrong values.
    */
   public MapControlsLambda(boolean isExpanded, boolean isSelected, Function1 onToggle, LocationDataRecorder locationTracker, Function1 onLocate, Function0 onCenter, Function0 onZoomIn, int rows, int columns, int paddingStart, int paddingEnd, int paddingTop, n camera, Function1 onPan, Function1 onTilt, Function1 onRotate, int width, int height, int elevation, Function5 content, long durationMillis, Function1 onTap, Function2 onDrag, Function1 onRelease, Function1 onCancel, Function7 overlay, Modifier modifier, int changedFlags1, int changedFlags2, int changedFlags3) {
      this.isExpanded = isExpanded;
      this.isSelected = isSelected;
      this.onToggle = onToggle;
      this.locationTracker = locationTracker;
      this.onLocate = onLocate;
      this.onCenter = onCenter;
      this.onZoomIn = onZoomIn;
      this.rows = rows;
      this.columns = columns;
      this.paddingStart = paddingStart;
      this.paddingEnd = paddingEnd;
      this.paddingTop = paddingTop;
      this.camera = camera;
      this.onPan = onPan;
      this.onTilt = onTilt;
      this.onRotate = onRotate;
      this.width = width;
      this.height = height;
      this.elevation = elevation;
      this.content = content;
      this.durationMillis = durationMillis;
      this.onTap = onTap;
      this.onDrag = onDrag;
      this.onRelease = onRelease;
      this.onCancel = onCancel;
      this.overlay = overlay;
      this.modifier = modifier;
      this.changedFlags1 = changedFlags1;
      this.changedFlags2 = changedFlags2;
      this.changedFlags3 = changedFlags3;
   }

   public final Object invoke(Object composerObject, Object changed) {
      // Only the first int carries the force bit, so only it gets "| 1"; the other two keep just
      // their per-parameter bits.
      int updatedFlags1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1 | 1);
      int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
      int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags3);
      boolean isExpanded = this.isExpanded;
      boolean isSelected = this.isSelected;
      Function1 onToggle = this.onToggle;
      LocationDataRecorder locationTracker = this.locationTracker;
      Function1 onLocate = this.onLocate;
      Function0 onCenter = this.onCenter;
      Function0 onZoomIn = this.onZoomIn;
      int rows = this.rows;
      int columns = this.columns;
      int paddingStart = this.paddingStart;
      int paddingEnd = this.paddingEnd;
      int paddingTop = this.paddingTop;
      n camera = this.camera;
      Function1 onPan = this.onPan;
      Function1 onTilt = this.onTilt;
      Function1 onRotate = this.onRotate;
      int width = this.width;
      int height = this.height;
      int elevation = this.elevation;
      Function5 content = this.content;
      long durationMillis = this.durationMillis;
      Function1 onTap = this.onTap;
      Function2 onDrag = this.onDrag;
      Function1 onRelease = this.onRelease;
      Function1 onCancel = this.onCancel;
      Function7 overlay = this.overlay;
      Modifier modifier = this.modifier;
      // These casts require a Composer and an Integer, and the Integer's value is discarded.
      Composer composer = (Composer)composerObject;
      ((Integer)changed).intValue();
      // The Composer and the three adjusted flag ints follow the 27 arguments in field order.
      MapContentComposablesKt.mapContentView(isExpanded, isSelected, onToggle, locationTracker, onLocate, onCenter, onZoomIn, rows, columns, paddingStart, paddingEnd, paddingTop, camera, onPan, onTilt, onRotate, width, height, elevation, content, durationMillis, onTap, onDrag, onRelease, onCancel, overlay, modifier, composer, updatedFlags1, updatedFlags2, updatedFlags3);
      return Unit.INSTANCE;
   }
}
