/*
 * Resolves the files a DiskCacheManager needs, with one Function0 class serving two roles chosen
 * by kind. Kind 0 returns the data_cache directory under the app cache dir and creates it if it is
 * absent. Any other kind returns cache_metadata.json inside the owner's cacheDir value.
 */
package com.belsaren.android.footprint.Manager;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class CacheFileProvider implements Function0 {
    public final int kind;
    public final DiskCacheManager owner;

    public CacheFileProvider(DiskCacheManager diskCacheManager, int kind) {
        this.kind = kind;
        this.owner = diskCacheManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                File file = new File(this.owner.context.getCacheDir(), "data_cache");
                if (!file.exists()) {
                    file.mkdirs();
                }
                return file;
            default:
                // Depends on owner.cacheDir.getValue() producing a File, since the cast fails
                // otherwise; the metadata file itself is only named here, not created.
                return new File((File) this.owner.cacheDir.getValue(), "cache_metadata.json");
        }
    }
}
