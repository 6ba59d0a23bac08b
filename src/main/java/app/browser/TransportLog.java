/*
 * Logs at debug level under the tag "TransportRuntime." plus str, formatting str2 with the single
 * argument obj.
 */
package app.browser;

import android.util.Log;

public abstract class TransportLog {
    public static void debug(String str, String str2, Object obj) {
        Log.d("TransportRuntime.".concat(str), String.format(str2, obj));
    }
}
