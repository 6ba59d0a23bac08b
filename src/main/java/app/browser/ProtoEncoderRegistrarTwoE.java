/*
 * Shared singleton ValueEncoder whose encode always throws.
 */
package app.browser;

import app.encoding.ValueEncoder;
import app.helpers.BuilderHelper;

public final class ProtoEncoderRegistrarTwoE implements ValueEncoder {
   public static final ProtoEncoderRegistrarTwoE INSTANCE = new ProtoEncoderRegistrarTwoE();

   static {
      // Runs once, at class initialization: starts from ProtoFieldTagSpec(1), then applies tags 2
      // and 3 in order, with a ProtoFieldTag annotation at each level.
      BuilderHelper.build(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class, new ProtoFieldTagSpec(1)), 2)), 3)));
   }

   @Override
   public final void encode(Object objectEncoderContext, Object obj) {
      // Throws the result of this call on the context; obj is not read.
      throw androidx.compose.ui.input.pointer.a_2.g(objectEncoderContext);
   }
}
