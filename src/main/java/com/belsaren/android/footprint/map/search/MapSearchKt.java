/*
 * Runs the place search on Dispatchers.IO through withContext for a text query and two nullable
 * Double coordinates, resuming the given Continuation with its result.
 */
package com.belsaren.android.footprint.map.search;

import coroutine.Continuation;

import concurrency.CoroutineLauncher;
import concurrency.Dispatchers;

public abstract class MapSearchKt {
    public static Object searchPlace(String query, Double d, Double d2, Continuation continuation) {
        return CoroutineLauncher.withContext(Dispatchers.IO, new MapSearchManager$searchPlace$2(query, d, d2, null), continuation);
    }
}
