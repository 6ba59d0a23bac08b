/*
 * Scans language predictions and returns the language of the highest-scoring one, or und when none
 * scores above zero.
 */
package app.browser;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.J5_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.l;

import java.util.Iterator;

public abstract class TextLanguageUtils {
    public static String findBestLanguage(J5_2 predictions) {
        Iterator iterator = predictions.iterator();
        float bestScore = 0.0f;
        // und is returned for an empty input or when every score is zero or below.
        String bestLang = "und";
        while (iterator.hasNext()) {
            l pred = (l) iterator.next();
            float score = pred.o();
            // Only a strict improvement replaces the best, so ties keep the earlier entry: scores
            // 0.3, 0.7, 0.7 pick the second. A NaN score also passes, since any comparison with
            // NaN is false.
            if (!(bestScore >= score)) {
                bestScore = pred.o();
                bestLang = pred.p();
            }
        }
        return bestLang;
    }
}
