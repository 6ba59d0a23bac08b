/*
 * Releases a resource in a way that depends on its runtime type. When a primary throwable is
 * passed, any failure while releasing is attached to it as suppressed instead of escaping. Checked
 * exceptions from close() are rethrown undeclared through rethrowUnchecked.
 */
package app.browser;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import app.support.ThrowableHelper;

public abstract class Closeables {
    public static final void closeResource(AutoCloseable autoCloseable, Throwable th) {
        // A null resource is a no-op, whatever th holds.
        if (autoCloseable == null) {
            return;
        }
        if (th != null) {
            try {
                androidx.compose.ui.input.pointer.a_2.v(autoCloseable);
                return;
            } catch (Throwable th2) {
                // The original throwable stays the primary one: the release failure is attached to
                // it and the method returns normally.
                ThrowableHelper.addSuppressed(th, th2);
                return;
            }
        }
        if (autoCloseable instanceof AutoCloseable) {
            try {
                autoCloseable.close();
            } catch (Exception e) {
                // rethrowUnchecked never returns, so this throw only satisfies the compiler's flow
                // check.
                throw rethrowUnchecked(e);
            }
            return;
        }
        if (autoCloseable instanceof ExecutorService) {
            ExecutorService executorService = (ExecutorService) autoCloseable;
            // The common pool is left running, and an executor that has already terminated is not
            // touched.
            if (executorService != ForkJoinPool.commonPool()
                    && !executorService.isTerminated()) {
                executorService.shutdown();
                boolean interrupted = false;
                while (true) {
                    try {
                        // Waits in one-day slices, so the loop exits only once the executor has
                        // fully stopped.
                        if (executorService.awaitTermination(1L, TimeUnit.DAYS)) {
                            break;
                        }
                    } catch (InterruptedException unused) {
                        // Only the first interrupt escalates to shutdownNow; later interrupts are
                        // absorbed and the wait resumes.
                        if (!interrupted) {
                            executorService.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    // Restores the interrupt flag that the catch swallowed, so callers can still
                    // see it.
                    Thread.currentThread().interrupt();
                    return;
                }
                return;
            }
            return;
        }
        if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
            return;
        }
        if (autoCloseable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) autoCloseable).release();
        } else if (autoCloseable instanceof MediaDrm) {
            ((MediaDrm) autoCloseable).release();
        } else {
            // Any type not handled above is rejected with IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

    // Throws the given exception as is, without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged.
        throw (T) thrown;
    }
}
