/*
 * Runs 500 ms after the bulk permission grant. It creates the requested folder, with a
 * single-level mkdir, and then raises OnPermissionsGranted on the component whether or not mkdir
 * succeeded.
 */
package yt.DeepHost.Files_Permission;

import android.util.Log;

import java.io.File;

class PermissionGrantedRunnable implements Runnable {
    private final Files_Permission filesPermission;
    private final String path;

    public PermissionGrantedRunnable(Files_Permission filesPermission, String path) {
        this.filesPermission = filesPermission;
        this.path = path;
    }

    public void run() {
        File file = new File(path);
        if (!file.exists()) {
            boolean ok = file.mkdir();
            Log.i("Files_Permission-Tag", "create dive : " + ok);
        }
        filesPermission.OnPermissionsGranted();
    }
}
