/*
 * Shared singleton ValueEncoder whose encode always throws.
 */
package app.browser;

import app.encoding.ValueEncoder;
import app.helpers.BuilderHelper;

public final class ProtoEncoderRegistrarOneC implements ValueEncoder {
   public static final ProtoEncoderRegistrarOneC INSTANCE = new ProtoEncoderRegistrarOneC();

   static {
      // Runs at class initialization: starts from ProtoFieldTagSpec(1), then applies tag 2, with a
      // ProtoFieldTag annotation at each level.
      BuilderHelper.build(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class, new ProtoFieldTagSpec(1)), 2)));
   }

   @Override
   public final void encode(Object objectEncoderContext, Object obj) {
      // Throws the result of this call on the context; obj is not read.
      throw androidx.compose.ui.input.pointer.a_2.g(objectEncoderContext);
   }
}
