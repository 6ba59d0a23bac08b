/*
 * Shared singleton ValueEncoder whose encode always throws; class loading runs a four-level
 * BuilderHelper chain.
 */
package app.browser;

import app.encoding.ValueEncoder;
import app.helpers.BuilderHelper;

public final class ProtoEncoderRegistrarThreeB implements ValueEncoder {
   public static final ProtoEncoderRegistrarThreeB INSTANCE = new ProtoEncoderRegistrarThreeB();

   static {
      // Runs once, at class initialization: starts from ProtoFieldTagSpec(1) and applies tags 2, 3
      // and 4 in order, annotating with ProtoFieldTag at each level.
      BuilderHelper.build(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class, new ProtoFieldTagSpec(1)), 2)), 3)), 4)));
   }

   @Override
   public final void encode(Object objectEncoderContext, Object obj) {
      // Always throws the result of this call on the context; obj is ignored.
      throw androidx.compose.ui.input.pointer.a_2.g(objectEncoderContext);
   }
}
