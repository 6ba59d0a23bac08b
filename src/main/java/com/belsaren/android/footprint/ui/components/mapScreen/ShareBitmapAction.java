/*
 * Captures a cropped bitmap of a view and then shares or saves it, as a no-argument action chosen
 * by mode; one separate mode instead collapses a panel. The five-argument constructor stores a
 * View, a Density, a state holder and a Context. On invoke, modes 0 to 9 pass the first three to
 * captureCroppedBitmap, then either write the bitmap to a cache Uri for a share helper or save it
 * to the gallery. Modes 5 to 9 repeat modes 0 to 4 step for step. The four-argument constructor
 * sets mode 10 and reuses the same Object fields for a callback and two more state holders.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.Density;

import com.belsaren.android.footprint.R;
import com.belsaren.android.footprint.utils.ImageShareUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ShareBitmapAction implements Function0 {
    public final int mode;
    /**
     * Holds a View in modes 0 to 9 and the collapse callback in mode 10. The density and context
     * fields likewise hold MutableStates in mode 10, which is why all three are typed Object.
     */
    public final Object view;
    public final Object density;
    public final MutableState state;
    public final Object context;

    public ShareBitmapAction(View view, Density density, MutableState state, Context context, int mode) {
        this.mode = mode;
        this.view = view;
        this.density = density;
        this.state = state;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Mode 10, any higher value and any negative value take the default collapse branch, whose
        // casts fit only objects made by the four-argument constructor.
        switch (this.mode) {
            case 0: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                // A null bitmap ends the action without sharing anything or showing a message.
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    // The bitmap is first written to the app's cache and exposed as a Uri, because
                    // the share helpers take a Uri rather than a Bitmap. A null Uri skips sharing.
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        // Mode 0 calls shareToWeChat with false and mode 1 calls it with true;
                        // that flag is the only difference between the two modes.
                        ImageShareUtils.shareToWeChat(context, uri, false);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        ImageShareUtils.shareToWeChat(context, uri, true);
                    }
                }
                return Unit.INSTANCE;
            }
            case 2: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        // Mode 2 sends the cached image through shareToQq, which takes no extra
                        // flag.
                        ImageShareUtils.shareToQq(context, uri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        // Mode 3 hands the Uri to the general shareImage helper rather than to a
                        // specific share target.
                        ImageShareUtils.shareImage(context, uri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    // Mode 4 saves to the gallery instead of the cache. It shows the share_saved
                    // text as a short toast (duration 0 is Toast.LENGTH_SHORT) only when the save
                    // returns non-null, so a failed save shows nothing.
                    if (ImageShareUtils.saveBitmapToGallery(context, bitmap) != null) {
                        Toast.makeText(context, context.getString(R.string.share_saved), 0).show();
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        // Modes 5 to 8 match modes 0 to 3 in the same order: shareToWeChat with
                        // false, then with true, then shareToQq, then shareImage.
                        ImageShareUtils.shareToWeChat(context, uri, false);
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        ImageShareUtils.shareToWeChat(context, uri, true);
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        ImageShareUtils.shareToQq(context, uri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 8: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    Uri uri = ImageShareUtils.saveBitmapToCacheUri(context, bitmap);
                    if (uri != null) {
                        ImageShareUtils.shareImage(context, uri);
                    }
                }
                return Unit.INSTANCE;
            }
            case 9: {
                View view = (View) this.view;
                Density density = (Density) this.density;
                MutableState mutableState = this.state;
                Bitmap bitmap = TrajectoryShareCardDialogKt.captureCroppedBitmap(view, density, mutableState);
                if (bitmap != null) {
                    Context context = (Context) this.context;
                    // Mode 9 matches mode 4: a gallery save, followed by a toast only when the
                    // result is non-null.
                    if (ImageShareUtils.saveBitmapToGallery(context, bitmap) != null) {
                        Toast.makeText(context, context.getString(R.string.share_saved), 0).show();
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                // The fields are passed in the order view, state, density, context. In mode 10
                // these hold the callback and then the second constructor's state, secondState and
                // thirdState parameters.
                return MapContentViewKt$MapContentView$19$4.collapsePanel((Function1) this.view, (MutableState) this.state, (MutableState) this.density, (MutableState) this.context);
        }
    }

    /**
     * Fixes mode 10. The callback goes into view and the two extra states go into density and
     * context, matching the casts in the default branch.
     */
    public ShareBitmapAction(Function1 onCollapse, MutableState state, MutableState secondState, MutableState thirdState) {
        this.mode = 10;
        this.view = onCollapse;
        this.state = state;
        this.density = secondState;
        this.context = thirdState;
    }
}
