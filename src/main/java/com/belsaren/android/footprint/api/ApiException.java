/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package com.belsaren.android.footprint.api;

public final class ApiException extends Exception {
    public ApiException(String str) {
        super(str);
    }
}
