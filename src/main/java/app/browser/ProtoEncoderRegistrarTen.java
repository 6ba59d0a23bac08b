/*
 * Shared singleton ValueEncoder whose encode never completes normally; loading the class runs a
 * ten-level BuilderHelper chain over ProtoFieldTag.
 */
package app.browser;

import app.encoding.ValueEncoder;
import app.helpers.BuilderHelper;

public final class ProtoEncoderRegistrarTen implements ValueEncoder {
   public static final ProtoEncoderRegistrarTen INSTANCE = new ProtoEncoderRegistrarTen();

   static {
      // Runs once, at class initialization such as the first read of INSTANCE. It starts from
      // ProtoFieldTagSpec(1) and applies tags 2 through 10 in ascending order, innermost first,
      // with a ProtoFieldTag annotation at each of the ten levels.
      BuilderHelper.build(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class,
            BuilderHelper.withTag(BuilderHelper.annotate(ProtoFieldTag.class, new ProtoFieldTagSpec(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)),
            9)), 10)));
   }

   @Override
   public final void encode(Object objectEncoderContext, Object obj) {
      // Always throws whatever this call produces from the context; obj is ignored.
      throw androidx.compose.ui.input.pointer.a_2.g(objectEncoderContext);
   }
}
