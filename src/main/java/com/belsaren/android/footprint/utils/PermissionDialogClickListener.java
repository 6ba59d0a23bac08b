/*
 * Handles a dialog button press by acting on the shared PermissionManager, with kind choosing the
 * action. Kind 0 requests background location access, kind 1 reports a refusal through the
 * manager's callback, and every other kind opens this app's system settings page. The which
 * argument is not read.
 */
package com.belsaren.android.footprint.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PermissionManager manager;

    public PermissionDialogClickListener(PermissionManager permissionManager, int kind) {
        this.kind = kind;
        this.manager = permissionManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                // The result comes back to the activity's permission-result callback tagged with
                // request code 1002, so whoever handles it must check for that same code.
                ActivityCompat.requestPermissions(this.manager.getActivity(), new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1002);
                break;
            case 1:
                Function1<Boolean, Unit> onPermissionResult = this.manager.getOnPermissionResult();
                if (onPermissionResult != null) {
                    // Skipped when no callback is registered, so the refusal then goes unreported.
                    onPermissionResult.invoke(Boolean.FALSE);
                }
                break;
            case 2:
                PermissionManager permissionManager = this.manager;
                // getClass throws NullPointerException if manager is null, before any Intent is
                // built.
                permissionManager.getClass();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a package URI naming this app, so that the settings screen opens this
                // app's details page.
                intent.setData(Uri.fromParts("package", permissionManager.getActivity().getPackageName(), null));
                permissionManager.getActivity().startActivity(intent);
                break;
            default:
                PermissionManager permissionManager2 = this.manager;
                permissionManager2.getClass();
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.setData(Uri.fromParts("package", permissionManager2.getActivity().getPackageName(), null));
                permissionManager2.getActivity().startActivity(intent2);
                break;
        }
    }
}
