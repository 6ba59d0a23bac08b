/*
 * Packs an integer kind and a target into one Runnable; run casts the target to the type its kind
 * expects and performs a single action. Most kinds forward to one library call, kind 0 clears a
 * Dimens object's queued work and state, kind 10 adds a lifecycle observer, and the last two
 * branches delete a temporary directory tree, with kind 18 optionally leaving a marker file that
 * the fallback branch removes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager
import androidx.compose.ui.test.android.WindowCapture_androidKt
import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.google.ar.imp.view.ChoreographerFrameScheduler
import com.google.ar.imp.view.ContinuousFrameScheduler
import com.belsaren.android.footprint.ble.BleTrackObserver
import com.mapbox.maps.NativeMapImpl
import com.mapbox.maps.plugin.indoorselector.IndoorSelectorViewImpl
import com.mapbox.maps.plugin.scalebar.ScaleBarImpl
import com.mapbox.maps.renderer.FpsManager

import com.tencent.gaya.foundation.internal.c_2

import i4.k0_2

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

import kotlin.jvm.internal.H_2

import flags.DebugFlags

import status.PreviousStatus

import tempfiles.FileUtils
import tempfiles.PathVisitor
import tempfiles.TempDirHandle

// Runs one of several small tasks, chosen by kind, against the given target.
class DispatchRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        // Values outside 0 to 18, such as 19 or -1, fall to the else branch, which needs a Path
        // target.
        when (kind) {
            0 -> (target as Dimens).run {
                // Queued callbacks and messages are dropped before the reset so nothing already
                // posted runs against the cleared state.
                handler.removeCallbacksAndMessages(null);pending.clear();reset(primary);reset(secondary)
            }
            1 -> {
                IndoorSelectorViewImpl.q
                (target as IndoorSelectorViewImpl).b()
            }
            // Each cast here fails at run time if the target's type does not match the kind.
            2 -> RippleHostView.a(target as RippleHostView)
            3 -> AndroidContentCaptureManager.a(target as AndroidContentCaptureManager)
            4 -> WindowCapture_androidKt.c(target as H_2)
            5 -> TextInputServiceAndroid.a(target as TextInputServiceAndroid)
            6 -> (target as InvalidationTracker).onAutoCloseCallback()
            7 -> CoroutineWorker.a(target as CoroutineWorker)
            8 -> ChoreographerFrameScheduler.b(target as ChoreographerFrameScheduler)
            9 -> ContinuousFrameScheduler.b(target as ContinuousFrameScheduler)
            10 -> {
                // Observers must be added on the main thread; this one gets catch-up events up to
                // the process's current state.
                ProcessLifecycleOwner.get().lifecycle.addObserver(target as BleTrackObserver)
            }
            11 -> NativeMapImpl.a(target as NativeMapImpl)
            12 -> FpsManager.a(target as FpsManager)
            13 -> (target as ScaleBarImpl).requestLayout()
            14 -> {
                target as PreviousStatus
                throw NullPointerException()
            }
            15 -> c_2.a(target as c_2.a_2)
            16 -> ConstraintTrackingWorker.b(target as ConstraintTrackingWorker)
            17 -> ConstraintTrackingWorker.a(target as k0_2)
            18 -> {
                val tempDir = target as TempDirHandle
                try {
                    val dirPath = tempDir.path
                    // Files.delete throws unless the directory is empty by now, sending control to
                    // the catch.
                    FileUtils.walkTree(dirPath, PathVisitor(dirPath))
                    Files.delete(tempDir.path)
                } catch (e3: IOException) {
                    // Only with the debug flag on is a marker written; otherwise the failure goes
                    // to standard error and run returns normally.
                    if (DebugFlags.isEnabled()) {
                        // Leave a marker so the directory can be removed later
                        val obsoletePath = FileUtils.obsoleteMarkerPath(tempDir.path)
                        try {
                            Files.newBufferedWriter(obsoletePath)
                                .use { writer -> writer.write("") }
                        } catch (e5: IOException) {
                            // A failed marker write escapes run as an unchecked exception.
                            throw RuntimeException(
                                "failed writing to .obsolete", e5
                            )
                        }
                    } else {
                        System.err.print("ERROR: ")
                        System.err.println("Failed to destroy temp directory")
                        e3.printStackTrace()
                    }
                }
            }
            else -> {
                val tmpPath = target as Path
                // Clears the marker kind 18 may have left at the same obsoleteMarkerPath; any
                // IOException here is swallowed, leaving the rest in place.
                try {
                    FileUtils.walkTree(tmpPath, PathVisitor(tmpPath))
                    FileUtils.removeMarker(FileUtils.obsoleteMarkerPath(tmpPath))
                    Files.delete(tmpPath)
                } catch (e: IOException) {
                }
            }
        }
    }
}
