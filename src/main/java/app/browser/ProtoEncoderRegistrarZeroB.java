/*
 * Shared singleton ValueEncoder whose encode always throws.
 */
package app.browser;

import app.encoding.ValueEncoder;
import app.helpers.BuilderHelper;

public final class ProtoEncoderRegistrarZeroB implements ValueEncoder {
   public static final ProtoEncoderRegistrarZeroB INSTANCE = new ProtoEncoderRegistrarZeroB();

   static {
      // Runs at class initialization with a single ProtoFieldTag annotation on tag 1.
      BuilderHelper.build(BuilderHelper.annotate(ProtoFieldTag.class, new ProtoFieldTagSpec(1)));
   }

   @Override
   public final void encode(Object objectEncoderContext, Object obj) {
      // Throws the result of this call on the context; obj is unused.
      throw androidx.compose.ui.input.pointer.a_2.g(objectEncoderContext);
   }
}
