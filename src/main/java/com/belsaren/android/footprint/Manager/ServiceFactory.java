/*
 * Builds CityDataManager's three services on demand from the owner's context, using each
 * companion's getInstance. Kind 0 yields RealmModelManager, kind 1 LocalGeoManager, and any other
 * kind the geo manager from the map package.
 */
package com.belsaren.android.footprint.Manager;

import com.belsaren.android.footprint.map.tencent.TencentGeoManager;

import kotlin.jvm.functions.Function0;

public final class ServiceFactory implements Function0 {
    public final int kind;
    public final CityDataManager owner;

    public ServiceFactory(CityDataManager cityDataManager, int kind) {
        this.kind = kind;
        this.owner = cityDataManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return RealmModelManager.Companion.getInstance(this.owner.context);
            case 1:
                return LocalGeoManager.Companion.getInstance(this.owner.context);
            default:
                return TencentGeoManager.Companion.getInstance(this.owner.context);
        }
    }
}
