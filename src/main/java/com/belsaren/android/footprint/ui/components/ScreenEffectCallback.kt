/*
 * Single callback whose behaviour is chosen by kind, with target, arg and flagState reinterpreted
 * for each kind. Kind 0 handles a permission result map: if every entry is granted, it sets
 * flagState true and launches the photo import in the target scope; otherwise it shows a toast.
 * Any other kind registers a resume observer on the target lifecycle owner and returns a
 * disposable that removes it.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScreenEffectCallback(
    val target: Any?,
    val arg: Any?,
    val flagState: MutableState<Boolean>,
    val kind: Int,
) : (Any?) -> Any?
{
    override fun invoke(p1: Any?): Any?
    {
        when (kind)
        {
            0 ->
            {
                val result = p1 as Map<*, *>
                // An empty map also counts as granted, since all is true when there are no
                // elements.
                val allGranted = result.values.all { it as Boolean }
                val c = arg as Context
                if (allGranted)
                {
                    val isImportingPhotosState = flagState
                    isImportingPhotosState.value = true
                    (target as CoroutineScope).launch { importPhotosFromGallery(c , isImportingPhotosState) }
                } else
                {
                    Toast.makeText(c , R.string.import_photo_permission_denied , Toast.LENGTH_LONG).show()
                }
                return Unit
            }
            else ->
            {
                val observer = LifecycleResumeObserver(arg as UserManager , flagState)

                val lifecycleOwner = target as LifecycleOwner

                //表示向Lifecycle注册LifecycleEventObserver
                lifecycleOwner.lifecycle.addObserver(observer)
                return LifecycleObserverDisposable(lifecycleOwner , observer)
            }
        }
    }
}
