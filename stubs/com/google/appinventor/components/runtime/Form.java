// Stand-in for App Inventor's Form, the screen: an Activity that is its own container (the host
// program, served by no registry).
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.appinventor.components.runtime.util.BulkPermissionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form extends Activity implements ComponentContainer {
    private final Map<Integer, ActivityResultListener> resultListeners = new HashMap<>();
    private final Map<Integer, BulkPermissionRequest> permissionRequests = new HashMap<>();
    private int nextRequestCode = 1;

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    /**
     * The screen's event handlers. A screen overrides this; it returns true when it handled the
     * event.
     */
    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        return false;
    }

    /**
     * Asks Android for the permissions not yet granted; onGranted runs once all are granted.
     */
    public void askPermission(BulkPermissionRequest request) {
        List<String> missing = new ArrayList<>();
        for (String permission : request.getPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            request.onGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        permissionRequests.put(requestCode, request);
        requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BulkPermissionRequest request = permissionRequests.remove(requestCode);
        if (request == null) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        request.onGranted();
    }

    /**
     * Returns the request code under which an activity result reaches the listener.
     */
    public int registerForActivityResult(ActivityResultListener listener) {
        int requestCode = nextRequestCode++;
        resultListeners.put(requestCode, listener);
        return requestCode;
    }

    public void unregisterForActivityResult(ActivityResultListener listener) {
        resultListeners.values().remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            listener.resultReturned(requestCode, resultCode, data);
        }
    }

    /**
     * A packaged app's asset, read from its assets.
     */
    public String getAssetPath(String asset) {
        return "file:///android_asset/" + asset;
    }

    public String getAssetPathForExtension(Component component, String asset) {
        return getAssetPath(asset);
    }
}
