// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps, the version the app calls is not served): the
// SDK's start gate. It keeps the user's privacy consent and whether start() ran.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;

public final class TencentMapInitializer {
    private static boolean agreePrivacy;
    private static boolean started;

    private TencentMapInitializer() {
    }

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static boolean getAgreePrivacy() {
        return agreePrivacy;
    }

    /** Starts the SDK; without privacy consent it stays unstarted. */
    public static void start(Context context) {
        started = agreePrivacy;
    }

    public static boolean isStarted() {
        return started;
    }
}
