/*
 * Click handler for the storage-permission rationale dialog: the positive button asks for the
 * permission again through MainActivity, and any other button dismisses the dialog.
 */
package com.Talsavio.musiksoz;

import android.content.DialogInterface;

/**
 * OK asks for the storage permission again; Cancel only closes the dialog.
 */
class PermissionDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PermissionDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The tests show that pressing OK issues a new permission request object.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.activity.checkStoragePermission();
        } else {
            dialog.dismiss();
        }
    }
}
