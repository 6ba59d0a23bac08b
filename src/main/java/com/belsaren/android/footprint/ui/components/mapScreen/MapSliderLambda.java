/*
 * Records the ten arguments of one MapContentComposablesKt.integratedBottomControlBar call with
 * its saved change flags and, when invoked with a Composer, repeats that call with them unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class MapSliderLambda implements Function2 {
   public final Function1 onValueChange;
   public final Function0 onStart;
   public final Function0 onEnd;
   /**
    * minValue, maxValue and steps are passed on exactly as stored, with no ordering or range check
    * in this class.
    */
   public final int minValue;
   public final int maxValue;
   public final int steps;
   public final Function0 onFinished;
   public final Modifier modifier;
   /**
    * strokeWidth is the only float argument, matching the callee's only float parameter.
    */
   public final float strokeWidth;
   public final n thumb;
   public final int changedFlags;

   public MapSliderLambda(Function1 onValueChange, Function0 onStart, Function0 onEnd, int minValue, int maxValue, int steps, Function0 onFinished, Modifier modifier, float strokeWidth, n thumb, int changedFlags) {
      this.onValueChange = onValueChange;
      this.onStart = onStart;
      this.onEnd = onEnd;
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.steps = steps;
      this.onFinished = onFinished;
      this.modifier = modifier;
      this.strokeWidth = strokeWidth;
      this.thumb = thumb;
      this.changedFlags = changedFlags;
   }

   public final Object invoke(Object composerObject, Object changed) {
      // Bit 0 forces the repeated call to recompose, and one flags int covers these ten
      // parameters.
      int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
      Function1 onValueChange = this.onValueChange;
      Function0 onStart = this.onStart;
      Function0 onEnd = this.onEnd;
      int minValue = this.minValue;
      int maxValue = this.maxValue;
      int steps = this.steps;
      Function0 onFinished = this.onFinished;
      Modifier modifier = this.modifier;
      float strokeWidth = this.strokeWidth;
      n thumb = this.thumb;
      // These casts require a Composer and an Integer, and the Integer's value is discarded.
      Composer composer = (Composer)composerObject;
      ((Integer)changed).intValue();
      MapContentComposablesKt.integratedBottomControlBar(onValueChange, onStart, onEnd, minValue, maxValue, steps, onFinished, modifier, strokeWidth, thumb, composer, updatedFlags);
      return Unit.INSTANCE;
   }
}
