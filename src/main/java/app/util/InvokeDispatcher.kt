/*
 * Packs many no-argument actions into one function object. invoke switches on an integer tag,
 * casts the stored target to the type that action needs, and returns that action's result. Kinds 0
 * and 1 produce iterators, several kinds fetch a log manager through a context held by the target,
 * one returns the target unchanged, and one opens a guide page.
 */
package app.util

import android.content.Context
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.xr.compose.subspace.node.SubspaceLayoutNode
import androidx.xr.runtime.openxr.OpenXrAnchor
import androidx.xr.scenecore.InteractableComponent
import androidx.xr.scenecore.MovableComponent
import androidx.xr.scenecore.PointerCaptureComponent
import androidx.xr.scenecore.SpatialPointerComponent
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.keepalive.AutoStartManager
import com.belsaren.android.footprint.keepalive.BatteryOptimizationManager
import com.belsaren.android.footprint.utils.DozeOptimizationHelper
import data.DataReader
import io.realm.kotlin.internal.query.ObjectQuery
import kotlinx.serialization.descriptors.SerialDescriptorImpl
import support.ContextHolder
import app.browser.BrowserLauncher

/** Bundles several no-argument lambdas; [kind] selects which one runs on [target]. */
class InvokeDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) : () -> Any? {
    /**
     * Because kind is fixed at construction, each instance always runs the same branch; a target
     * of the wrong type throws ClassCastException.
     */
    override operator fun invoke(): Any? = when (kind) {
        0 -> (target as Array<*>).iterator()
        1 -> (target as Iterable<*>).iterator()
        2 -> SavedStateRegistryController.create(target as SavedStateRegistryOwner)
        3 -> SubspaceLayoutNode.a(target as SubspaceLayoutNode)
        4 -> OpenXrAnchor.a(target as OpenXrAnchor)
        5 -> InteractableComponent.b(target as InteractableComponent)
        6 -> MovableComponent.a(target as MovableComponent)
        7 -> PointerCaptureComponent.a(target as PointerCaptureComponent)
        8 -> SpatialPointerComponent.a(target as SpatialPointerComponent)
        // Kinds 9, 10, 11 and 13 differ only in which holder class supplies the context passed to
        // LocalLogManager.getInstance.
        9 -> LocalLogManager.getInstance((target as AutoStartManager).context)
        10 -> LocalLogManager.getInstance((target as BatteryOptimizationManager).context)
        11 -> LocalLogManager.getInstance((target as DozeOptimizationHelper).context)
        // Kind 12 hands back the target itself, acting as a constant supplier.
        12 -> target
        13 -> LocalLogManager.getInstance((target as ContextHolder).context)
        14 -> (target as DataReader).read()
        15 -> ObjectQuery.a(target as ObjectQuery<*>)
        16 -> {
            // The target must be a Context, used both to launch the page and to resolve the
            // localized title from resources.
            BrowserLauncher.openUrl(
                target as Context,
                "https://docs.app.example/md/guide.html",
                (target as Context).getString(R.string.settings_menu_guide)
            )
            // An explicit Unit gives this branch a value like the others.
            Unit
        }

        else -> SerialDescriptorImpl.a(target as SerialDescriptorImpl)
    }
}
