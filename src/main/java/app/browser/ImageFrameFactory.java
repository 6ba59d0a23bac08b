/*
 * Turns a byte buffer and its metadata into a FrameData. It takes the buffer's backing array, maps
 * the metadata's rotation code to an orientation value, and scales meta.h by 1000.
 */
package app.browser;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.U1_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.Y3_2;

import frames.FrameData;

import java.nio.ByteBuffer;

public abstract class ImageFrameFactory {
    public static FrameData buildDataFrame(ByteBuffer buffer, Y3_2 meta) {
        // array() hands over the whole backing array, regardless of position or limit. It throws
        // for buffers with no accessible array, such as direct or read-only ones.
        byte[] bytes = buffer.array();
        int rotation;

        // Converts the metadata's rotation code into the frame's orientation value.
        switch (meta.g) {
            case 1:
                rotation = 4;
                break;
            case 2:
                rotation = 3;
                break;
            case 3:
                rotation = 2;
                break;
            // Codes 1, 2 and 3 map to 4, 3 and 2. Any other code, 0 included, falls through to 1.
            default:
                rotation = 1;
                break;
        }

        // Multiplying by 1000L widens to long first, so large values do not overflow int. For
        // example, h = 33 gives 33000.
        return new FrameData(bytes, meta.h * 1000L, new U1_2(meta.e, meta.f), rotation);
    }
}
