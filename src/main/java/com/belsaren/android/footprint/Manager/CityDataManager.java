/*
 * Gives suspending access to city statistics, photo city stats, cloud data and parsing state. The
 * constructor wraps ServiceFactory kinds 0, 1 and 2 with b6_2.b and stores each result as a z2.q
 * holder. A service is created only when its holder's getValue runs the factory, and
 * getStatsRepository reads the kind-0 holder that way. Each public method hands a matching
 * CityDataManager$...$2 body, built with this and its arguments, to i4.C_2.J together with the
 * caller's continuation.
 */
package com.belsaren.android.footprint.Manager;

import android.content.Context;

import kotlin.Unit;

import p0.b6_2;

import t4.e_2;

public final class CityDataManager {

    public static final CityDataManager$Companion companion = new CityDataManager$Companion(null);
    /**
     * Volatile, so a value written by one thread is seen by other threads that read it; nothing in
     * this class assigns it.
     */
    public static volatile CityDataManager instance;

    public final Context context;

    public final z2.q statsRepository;

    public final z2.q cityStatsStore;

    public final z2.q mapRepository;

    public final e_2 parser;

    public CityDataManager(Context context) {
        this.context = context;
        this.statsRepository = b6_2.b(new ServiceFactory(this, 0));
        this.cityStatsStore = b6_2.b(new ServiceFactory(this, 1));
        this.mapRepository = b6_2.b(new ServiceFactory(this, 2));
        this.parser = new e_2();
    }

    /**
     * Static accessor that resolves the kind-0 holder and casts its value to RealmModelManager, so
     * the first call creates that manager.
     */
    public static final RealmModelManager getStatsRepository(CityDataManager cityDataManager) {
        return (RealmModelManager) cityDataManager.statsRepository.getValue();
    }

    public final Object getCityCloudData(int i, E2.e_2 continuation) {
        return i4.C_2.J(i4.N.c, new CityDataManager$getCityCloudData$2(this, i, null), continuation);
    }

    public final Object getPhotoCityStats(E2.e_2 continuation) {
        return i4.C_2.J(i4.N.c, new CityDataManager$getPhotoCityStats$2(this, null), continuation);
    }

    public final Object getVisitedCitiesCompleteStats(int i, G2.i continuation) {
        return i4.C_2.J(i4.N.c, new CityDataManager$getVisitedCitiesCompleteStats$2(this, i, null), continuation);
    }

    public final Object needsParsing(E2.e_2 continuation) {
        return i4.C_2.J(i4.N.c, new CityDataManager$needsParsing$2(this, null), continuation);
    }

    public final Object performIncrementalParsing(E2.e_2 continuation) {
        Object result = i4.C_2.J(i4.N.c, new CityDataManager$performIncrementalParsing$2(this, null), continuation);
        // Kotlin returns COROUTINE_SUSPENDED when the call suspends, and only that marker is
        // passed on; any other result is dropped and replaced with Unit, so callers never see the
        // body's value.
        return result == F2.a_2.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
