/*
 * Dispatches one Function1 over nine cache codecs, chosen by kind. Kinds 0 to 3 decode a String
 * into an int list, stats pair, string or triple. Kinds 4 to 8 encode an int list, a StatsPair, a
 * string, a string list or a StatsTriple. Every case forwards the owner and the argument to a
 * static helper in the matching DiskCacheManager$...$2 class.
 */
package com.belsaren.android.footprint.Manager;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class DiskCacheDispatcher implements Function1 {
    public final int kind;
    public final DiskCacheManager owner;

    public DiskCacheDispatcher(DiskCacheManager diskCacheManager, int kind) {
        this.kind = kind;
        this.owner = diskCacheManager;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument's type must match kind: 0 to 3 and 6 take a String, 4 and 7 a List, and 5 a
        // StatsPair. A mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                return DiskCacheManager$getIntList$2.decodeIntList(this.owner, (String) obj);
            case 1:
                return DiskCacheManager$getStatsPair$2.decodeStatsPair(this.owner, (String) obj);
            case 2:
                return DiskCacheManager$getString$2.decodeString(this.owner, (String) obj);
            case 3:
                return DiskCacheManager$getTriple$2.decodeTriple(this.owner, (String) obj);
            case 4:
                return DiskCacheManager$putIntList$2.encodeIntList(this.owner, (List) obj);
            case 5:
                return DiskCacheManager$putStatsPair$2.encodeStatsPair(this.owner, (StatsPair) obj);
            case 6:
                return DiskCacheManager$putString$2.encodeString(this.owner, (String) obj);
            case 7:
                return DiskCacheManager$putStringList$2.encodeStringList(this.owner, (List) obj);
            // Catches kind 8 and every value outside 0 to 7, so an unexpected kind is treated as a
            // StatsTriple encode.
            default:
                return DiskCacheManager$putTriple$2.encodeTriple(this.owner, (StatsTriple) obj);
        }
    }
}
