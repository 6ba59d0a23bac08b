/*
 * Feeds an int into the digest as four bytes, most significant first.
 */
package app.browser;

import app.crypto.Digester;

public abstract class DigestIntWriter {
    public static void writeInt(int value, Digester digest) {
        // For example, 0x01020304 is fed as 01, 02, 03, 04.
        digest.update((byte) (value >>> 24));
        digest.update((byte) (value >>> 16));
        digest.update((byte) (value >>> 8));
        digest.update((byte) value);
    }
}
