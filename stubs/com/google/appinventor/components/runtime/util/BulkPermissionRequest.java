// Stand-in for App Inventor's BulkPermissionRequest (the host program, served by no registry).
package com.google.appinventor.components.runtime.util;

import com.google.appinventor.components.runtime.Component;

/**
 * Keeps the requested permissions for subclasses, and the source component is dropped.
 */
public abstract class BulkPermissionRequest {
    private final String[] permissions;

    protected BulkPermissionRequest(Component source, String... permissions) {
        this.permissions = permissions;
    }

    /**
     * Runs once every permission of the request is granted.
     */
    public abstract void onGranted();

    public String[] getPermissions() {
        return permissions;
    }
}
