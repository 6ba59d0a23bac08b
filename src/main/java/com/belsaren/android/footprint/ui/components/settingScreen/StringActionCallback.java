/*
 * Packs twelve click actions into one class, selected by caseIndex at construction. Cases 0
 * through 10 each pass the captured state and the value, cast to String, to a language selection
 * helper. By the helpers' names these are auto, Hindi, Korean, Chinese, traditional Chinese,
 * English, Japanese, Russian, French, German and Spanish. Every other index casts the value to
 * Context and calls dismissAndRebind with the state. The helper's return value is passed back
 * unchanged.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

// Cases 0-10 select a language (value is a String); the default case handles the
// member card's logout confirmation (value is a Context).
public final class StringActionCallback implements Function0 {
   public final int caseIndex;

   /**
    * Typed as Object because its real type depends on caseIndex. A wrong pairing, such as a String
    * with index 11, throws ClassCastException only when invoke runs.
    */
   public final Object value;
   public final MutableState state;

   public StringActionCallback(Object value, MutableState state, int caseIndex) {
      this.caseIndex = caseIndex;
      this.value = value;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.caseIndex) {
         case 0 :
            {
            // All language cases share the same state and String argument and differ only in the
            // helper called. A new language therefore needs its own case index and matching
            // helper.
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectAutoLanguage(this.state, (String)this.value);
            break;
            }
         case 1 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectHindi(this.state, (String)this.value);
            break;
            }
         case 2 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectKorean(this.state, (String)this.value);
            break;
            }
         case 3 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectChinese(this.state, (String)this.value);
            break;
            }
         case 4 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectTraditionalChinese(this.state, (String)this.value);
            break;
            }
         case 5 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectEnglish(this.state, (String)this.value);
            break;
            }
         case 6 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectJapanese(this.state, (String)this.value);
            break;
            }
         case 7 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectRussian(this.state, (String)this.value);
            break;
            }
         case 8 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectFrench(this.state, (String)this.value);
            break;
            }
         case 9 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectGerman(this.state, (String)this.value);
            break;
            }
         case 10 :
            {
            result = LanguageSettingsActivity$onCreate$1$1$1$1.selectSpanish(this.state, (String)this.value);
            break;
            }
         default:
            {
            // Index 11 and above, and any negative index, reach here; the value must be a Context
            // at this point.
            result = MemberInfoCardKt$MemberInfoCard$4.dismissAndRebind((Context)this.value, this.state);
         }
      }
      return result;
   }
}
