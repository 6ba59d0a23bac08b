/*
 * Adapts a no-argument click callback to a function of an Offset by forwarding both to one of six
 * static handlers chosen by classId.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class OffsetClickHandler implements Function1 {
   /**
    * Values 0 to 4 select a specific handler. Every other value, negative ones included, falls
    * through to the ShareButton handler.
    */
   public final int classId;
   public final Function0 onClick;

   public OffsetClickHandler(Function0 onClick, int classId) {
      this.classId = classId;
      this.onClick = onClick;
   }

   /**
    * The argument is cast to Offset, so anything else throws ClassCastException. The handler's
    * return value is passed back unchanged.
    */
   public final Object invoke(Object offset) {
      switch(this.classId) {
      case 0:
         return MapContentViewKt$ControlButton$1$1.runOnClick(this.onClick, (Offset)offset);
      case 1:
         return MapControlButtonsKt$MapControlButton$1$1.onTap(this.onClick, (Offset)offset);
      case 2:
         return MapControlButtonsKt$ZoomButton$1$1.onTap(this.onClick, (Offset)offset);
      case 3:
         return MapTopBarKt$MapTopBar$1$1$1$1.resolveInitialMapType(this.onClick, (Offset)offset);
      case 4:
         return MapTopBarKt$MapTopBar$1$1$3$1.resolveOriginalMapDay(this.onClick, (Offset)offset);
      default:
         return ShareButtonKt$ShareButton$1$1.handleTap(this.onClick, (Offset)offset);
      }
   }
}
