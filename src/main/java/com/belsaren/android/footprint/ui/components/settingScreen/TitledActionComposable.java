/*
 * Acts as the restart lambda for SimpleFunctionItem. It keeps the title, click callback and
 * changed flags from the first call and replays them with the Composer passed to invoke.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recompose entry that re-runs SimpleFunctionItem with the captured title and click callback.
public final class TitledActionComposable implements Function2 {
   public final String title;
   public final Function0 onClick;
   public final int flags;

   public TitledActionComposable(String title, Function0 onClick, int flags) {
      this.title = title;
      this.onClick = onClick;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // Setting bit 0 forces the item to run instead of being skipped. The second invoke argument
      // is ignored in favour of the stored flags.
      SettingsScreenKt.SimpleFunctionItem(this.title, this.onClick, (Composer)composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
      return Unit.INSTANCE;
   }
}
