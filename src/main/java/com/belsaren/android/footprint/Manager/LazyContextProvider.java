/*
 * Supplies a lazily built value whose owner type depends on kind. Kind 0 treats the owner as a
 * DataCacheManager and returns the DiskCacheManager instance for its context, or null when that
 * context is null. Any other kind treats the owner as a LocalLogManager and returns its logs
 * directory, creating it if it is missing.
 */
package com.belsaren.android.footprint.Manager;

import android.content.Context;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class LazyContextProvider implements Function0 {
    public final int kind;
    public final Object owner;

    public LazyContextProvider(Object obj, int kind) {
        this.kind = kind;
        this.owner = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = ((DataCacheManager) this.owner).context;
                if (context != null) {
                    return DiskCacheManager.Companion.getInstance(context);
                }
                return null;
            default:
                // getExternalFilesDir(null) returns null when shared storage is unavailable, and
                // File with a null parent then becomes the relative path "logs".
                File file = new File(((LocalLogManager) this.owner).context.getExternalFilesDir(null), "logs");
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
        }
    }
}
