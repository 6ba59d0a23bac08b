package com.belsaren.android.footprint.ui.components.settingScreen;

import kotlin.jvm.functions.Function0;

// Delegates to the member card's no-op callback.
public final class MemberInfoDefaultProvider implements Function0 {
   public MemberInfoDefaultProvider() {
   }

   /**
    * Holds no state, so every instance behaves identically.
    */
   @Override
   public final Object invoke() {
      return MemberInfoCardKt$MemberInfoCard$2.noOp();
   }
}
