/*
 * Captures the arguments of one composable call and, when invoked with a Composer, makes that call
 * again. classId picks the target: 0 and 1 both call MapTripKt.PopOutDatePicker, and every other
 * value calls BaiduBackupUiKt.drawAccountCard. The shared fields are typed Object or Comparable so
 * either call's arguments fit, and invoke casts them back in each branch.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.geometry.Rect;

import com.belsaren.android.footprint.ui.components.baiduBackup.BaiduBackupUiKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;

import w4.v_2;

public final class MapActionLambda implements Function2 {
   /**
    * The second constructor always stores 2. The first stores what it is given, which must be 0 or
    * 1; otherwise the drawAccountCard branch would cast its v_2 and Rect to String and throw
    * ClassCastException.
    */
   public final int classId;
   public final z2.f labelStyle;
   public final Comparable title;
   public final boolean enabled;
   public final Function0 onClick;
   public final Object payload;
   public final Object state;
   public final int changedFlags;

   public MapActionLambda(boolean enabled, v_2 title, Rect payload, Function1 labelStyle, Function0 onClick, n state, int changedFlags, int classId) {
      this.classId = classId;
      this.enabled = enabled;
      this.title = title;
      this.payload = payload;
      this.labelStyle = labelStyle;
      this.onClick = onClick;
      this.state = state;
      this.changedFlags = changedFlags;
   }

   public MapActionLambda(boolean enabled, String title, String payload, Function0 onClick, Function0 labelStyle, Function0 state, int changedFlags) {
      this.classId = 2;
      this.enabled = enabled;
      this.title = title;
      this.payload = payload;
      this.onClick = onClick;
      this.labelStyle = labelStyle;
      this.state = state;
      this.changedFlags = changedFlags;
   }

   /**
    * The Integer argument is unboxed and dropped, so only the saved changedFlags reach the callee.
    */
   public final Object invoke(Object composerObject, Object changed) {
      switch(this.classId) {
      case 0: {
         Composer composer = (Composer)composerObject;
         ((Integer)changed).intValue();
         // Bit 0 is Compose's force flag, so the repeated call recomposes instead of being
         // skipped.
         int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
         Function0 onClick = this.onClick;
         n state = (n)this.state;
         MapTripKt.PopOutDatePicker(this.enabled, (v_2)this.title, (Rect)this.payload, (Function1)this.labelStyle, onClick, state, composer, updatedFlags);
         return Unit.INSTANCE;
      }
      case 1: {
         Composer composer = (Composer)composerObject;
         ((Integer)changed).intValue();
         int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
         Function0 onClick = this.onClick;
         n state = (n)this.state;
         MapTripKt.PopOutDatePicker(this.enabled, (v_2)this.title, (Rect)this.payload, (Function1)this.labelStyle, onClick, state, composer, updatedFlags);
         return Unit.INSTANCE;
      }
      // Reached for 2 and for any value outside 0 and 1. Here labelStyle and state must hold
      // Function0 callbacks, and title and payload must hold Strings.
      default: {
         Composer composer = (Composer)composerObject;
         ((Integer)changed).intValue();
         int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
         boolean enabled = this.enabled;
         Function0 labelStyle = (Function0)this.labelStyle;
         Function0 state = (Function0)this.state;
         BaiduBackupUiKt.drawAccountCard(enabled, (String)this.title, (String)this.payload, this.onClick, labelStyle, state, composer, updatedFlags);
         return Unit.INSTANCE;
      }
      }
   }
}
