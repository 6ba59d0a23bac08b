/*
 * Serializable value pairing a long with a double. Equality and hashing go by both fields. One
 * constructor is for direct use. The other takes a seenFields bit mask from deserialization and
 * refuses to build a pair when either field is missing.
 */
package com.belsaren.android.footprint.Manager;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
@StabilityInferred(parameters = 1)
public final class StatsPair {

    public static final SerializablePair$Companion Companion = new SerializablePair$Companion(null);
    public final long first;
    public final double second;

    // Deserialization constructor: seenFields marks which of the two fields were present.
    public StatsPair(long first, int seenFields, double second) {
        // Bit 0 flags first and bit 1 flags second. A mask of 1 gives 1 & 3 = 1, not 3, so the
        // missing-field exception is raised against the serializer's descriptor. Note that
        // seenFields sits between the two values in the parameter list.
        if (3 != (seenFields & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 3, SerializablePair$$serializer.INSTANCE.getDescriptor());
        }
        this.first = first;
        this.second = second;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SerializablePair(first=");
        sb.append(this.first);
        sb.append(", second=");
        return androidx.compose.ui.input.pointer.a_2.i(this.second, ")", sb);
    }

    public StatsPair(long first, double second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsPair)) {
            return false;
        }
        StatsPair statsPair = (StatsPair) obj;
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which agrees with
        // Double.hashCode, so equal pairs hash alike.
        return this.first == statsPair.first && Double.compare(this.second, statsPair.second) == 0;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(first) + hash(second); int overflow wraps, which is harmless for a
        // hash.
        int hash = Long.hashCode(this.first) * 31;
        return Double.hashCode(this.second) + hash;
    }
}
