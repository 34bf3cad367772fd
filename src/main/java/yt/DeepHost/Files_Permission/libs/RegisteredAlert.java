/*
 * Builds and shows a one-button dialog the moment it is constructed. The instance keeps nothing,
 * and OK, having a null listener, only dismisses the dialog.
 */
package yt.DeepHost.Files_Permission.libs;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shown when the Registered component is missing from the app: this paid extension needs it.
 */
public class RegisteredAlert {

    public RegisteredAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Registered component required")
                .setMessage("This extension needs its Registered component. Add the Registered component to this project.")
                .setPositiveButton("OK", null)
                .show();
    }
}
