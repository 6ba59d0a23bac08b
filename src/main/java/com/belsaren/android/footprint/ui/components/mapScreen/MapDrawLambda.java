/*
 * Snapshots the ten arguments of one MapContentComposablesKt.mapContentTodayInfoView call and,
 * when invoked with a Composer, makes that call again with the same values and forced change
 * flags.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import w4.v_2;

public final class MapDrawLambda implements Function2 {
   /**
    * Both arrays are held by reference, not copied, so writes made to them after construction show
    * up in the repeated call.
    */
   public final float[] vertices;
   public final float[] colors;
   public final double scale;
   public final int count;
   public final double angle;
   public final v_2 point;
   public final boolean isActive;
   public final Function1 onSelect;
   public final Function0 onDismiss;
   public final Modifier modifier;
   public final int changedFlags;

   public MapDrawLambda(float[] vertices, float[] colors, double scale, int count, double angle, v_2 point, boolean isActive, Function1 onSelect, Function0 onDismiss, Modifier modifier, int changedFlags) {
      this.vertices = vertices;
      this.colors = colors;
      this.scale = scale;
      this.count = count;
      this.angle = angle;
      this.point = point;
      this.isActive = isActive;
      this.onSelect = onSelect;
      this.onDismiss = onDismiss;
      this.modifier = modifier;
      this.changedFlags = changedFlags;
   }

   public final Object invoke(Object composerObject, Object changed) {
      // Bit 0 forces the callee to recompose instead of skipping, and one flags int covers these
      // ten parameters.
      int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
      float[] vertices = this.vertices;
      float[] colors = this.colors;
      double scale = this.scale;
      int count = this.count;
      double angle = this.angle;
      v_2 point = this.point;
      boolean isActive = this.isActive;
      Function1 onSelect = this.onSelect;
      Function0 onDismiss = this.onDismiss;
      Modifier modifier = this.modifier;
      // These casts require a Composer and an Integer, and the Integer's value is discarded.
      Composer composer = (Composer)composerObject;
      ((Integer)changed).intValue();
      MapContentComposablesKt.mapContentTodayInfoView(vertices, colors, scale, count, angle, point, isActive, onSelect, onDismiss, modifier, composer, updatedFlags);
      return Unit.INSTANCE;
   }
}
