/*
 * Obtains the device OAID through VendorManager, either through a callback or by blocking the
 * caller until the answer arrives or a timeout passes. Both paths end in deliver, which stores the
 * outcome in success and replaces the OAID with "" on failure.
 */
package com.tencent.gaya.foundation.internal;

import android.content.Context;

import com.tencent.gaya.framework.tools.Streams;
import com.tencent.tmsqmsp.oaid2.VendorManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class OaidFetcher {
    public boolean success = true;

    public String fetchOaid(Context context, int timeout, Streams.Callback<String> callback) {
        // Timeout is in seconds; anything outside 1 to 5 falls back to 2.
        if (timeout <= 0 || timeout > 5) {
            timeout = 2;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> res = new AtomicReference<>("");
        try {
            fetchOaidAsync(context, oaid -> {
                res.set(oaid);
                latch.countDown();
                if (callback != null) {
                    callback.callback(oaid);
                }
            });
        } catch (Exception e) {
            // Releases the wait if starting the lookup throws, so the call returns "" at once.
            latch.countDown();
        }
        try {
            // When time runs out the "" default is returned; a later answer still reaches callback
            // but not this return value.
            latch.await(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
        }
        return res.get();
    }

    public void fetchOaidAsync(Context context, Streams.Callback<String> callback) {
        try {
            VendorManager vm = new VendorManager();
            synchronized (this) {
                vm.getVendorInfo(context, (success, vendor, oaid, vendorVersion) -> {
                    deliver(callback, success, vendor, oaid);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliver(callback, false, null, "");
        }
    }

    private void deliver(Streams.Callback callback, boolean successful, String vendor, String oaid) {
        success = successful;
        // A failed lookup always hands "" to the callback, whatever the vendor passed.
        if (!success) {
            oaid = "";
        }
        if (callback != null) {
            callback.callback(oaid);
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
