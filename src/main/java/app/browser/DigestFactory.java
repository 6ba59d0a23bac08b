/*
 * Picks a digester by OID and returns it as is only when its native size already matches the
 * requested one.
 */
package app.browser;

import app.asn1.ObjectId;
import app.crypto.Digester;
import app.crypto.adapters.SizedDigester;
import app.crypto.digests.ExtendableDigester;
import app.crypto.digests.FixedDigester;
import app.oids.DigestIds;

public abstract class DigestFactory {
    public static Digester createDigest(int size, ObjectId oid) {
        Digester digest;
        if (oid.matches(DigestIds.FIXED_OUTPUT)) {
            // Any OID that matches neither constant falls through to the IllegalArgumentException
            // below.
            digest = new FixedDigester();
        } else if (oid.matches(DigestIds.EXTENDABLE_OUTPUT)) {
            digest = new ExtendableDigester(256);
        } else {
            throw new IllegalArgumentException("unrecognized digest OID: " + oid);
        }
        // An extendable-output digest is always wrapped, whatever its size. A fixed digest is
        // wrapped only when its native size differs from size.
        if (!DigestIds.EXTENDABLE_OUTPUT.matches(oid) && digest.getDigestSize() == size) {
            return digest;
        }
        return new SizedDigester(size, digest);
    }
}
