// Stand-in for the maker's licence component: a check that refuses every email, and tells the user
// so. There is no key and no way round it.
package app.deephost.licence.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class Registered {
    private final String componentName;
    private final Activity activity;

    public Registered(int version, String componentName, Context context, Activity activity, boolean isReplForm) {
        this.componentName = componentName;
        this.activity = activity;
    }

    public void setEmailId(String email) {
        new AlertDialog.Builder(activity)
                .setTitle("Not registered")
                .setMessage(email + " is not registered for " + componentName + ".")
                .setPositiveButton("OK", null)
                .show();
    }
}
