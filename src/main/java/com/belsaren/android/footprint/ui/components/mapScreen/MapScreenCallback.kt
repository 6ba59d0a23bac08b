/*
 * Packs two unrelated Compose callbacks into one function object. The constructor that was used
 * records the branch, 0 or 1, and stores its arguments untyped. Then invoke casts them back.
 * Branch 0 builds the search result list, and branch 1 ties a location resume observer to a
 * lifecycle.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.location.LocationManager2
import app.mapscreen.MapScreenState
import theme.ThemeConfig

class MapScreenCallback:(Any)->Any?{
    val branch:Int
    val owner:Any?
    val locationProvider:Any?
    val callback:Any?
    val context:Any?
    val state:MutableState<*>

    /**
     * Branch 0 holds the search list inputs, and invoke must then get a LazyListScope.
     */
    constructor(owner: SoftwareKeyboardController, locationProvider: Function1<*, *>, callback: ()->Unit, context: ThemeConfig,state:MutableState<*>){
        branch=0
        this.state=state
        this.owner=owner
        this.locationProvider=locationProvider
        this.callback=callback
        this.context=context
    }


    /**
     * Branch 1 holds the observer inputs, and invoke must then get a DisposableEffectScope.
     */
    constructor(owner: LifecycleOwner, locationProvider: LocationManager2, callback: MapScreenState, context: Context, state:MutableState<*>){
        branch=1
        this.owner=owner
        this.locationProvider=locationProvider
        this.callback=callback
        this.context=context
        this.state=state
    }


    /**
     * The casts depend on the constructor used, so calling with the other branch's scope throws
     * ClassCastException.
     */
    override fun invoke(p1: Any): Any? {
        return when(branch){
            0->`MapSearchViewKt$MapSearchView$5$3$2`.buildSearchList(state,owner as SoftwareKeyboardController,locationProvider as Function1<*, *>,callback as ()->Unit,context as ThemeConfig,p1 as LazyListScope)
            else->{
                val scope = p1 as DisposableEffectScope
                val b0= LocationResumeObserver(locationProvider as LocationManager2,callback as MapScreenState,context as Context,state as MutableState<Boolean>)
                val lifecycleOwner = owner as LifecycleOwner
                lifecycleOwner.lifecycle.addObserver(b0)
                // Removing the observer when the effect leaves or restarts keeps each registration
                // paired with one effect, so observers do not pile up on the lifecycle. The
                // onDispose result is what invoke returns.
                scope.onDispose {
                    lifecycleOwner.lifecycle.removeObserver(b0)
                }
            }
        }
    }

}
