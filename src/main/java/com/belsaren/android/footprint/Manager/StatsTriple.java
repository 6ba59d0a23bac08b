/*
 * Serializable value holding three ints, with equality, hashing and toString over all three
 * fields. The four-argument constructor is the deserialization path: it takes a seenFields bit
 * mask first and requires all three fields to be present. The three-argument constructor builds a
 * triple directly.
 */
package com.belsaren.android.footprint.Manager;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.PluginExceptionsKt;

@Serializable
@StabilityInferred(parameters = 1)
public final class StatsTriple {

    public static final SerializableTriple$Companion Companion = new SerializableTriple$Companion(null);
    public final int first;
    public final int second;
    public final int third;

    // Deserialization constructor: seenFields marks which of the three fields were present.
    public StatsTriple(int seenFields, int first, int second, int third) {
        // Bits 0 to 2 flag first, second and third. A mask of 5, meaning first and third only,
        // gives 5 & 7 = 5, not 7, so the missing-field exception is thrown. Any mask with all
        // three low bits set passes.
        if (7 != (seenFields & 7)) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 7, SerializableTriple$$serializer.INSTANCE.getDescriptor());
        }
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final int hashCode() {
        // Passes second, the product 31 * hash(first) and 31 to androidx.browser.trusted.c_2.c,
        // then adds third's hash to that result.
        return Integer.hashCode(this.third) + androidx.browser.trusted.c_2.c(this.second, Integer.hashCode(this.first) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SerializableTriple(first=");
        sb.append(this.first);
        sb.append(", second=");
        sb.append(this.second);
        sb.append(", third=");
        return androidx.compose.foundation.layout.a_2.q(sb, this.third, ")");
    }

    public StatsTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatsTriple)) {
            return false;
        }
        StatsTriple statsTriple = (StatsTriple) obj;
        // All three ints are compared directly; two triples are equal only when every position
        // matches.
        return this.first == statsTriple.first && this.second == statsTriple.second && this.third == statsTriple.third;
    }
}
