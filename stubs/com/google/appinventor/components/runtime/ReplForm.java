// Stand-in for App Inventor's companion screen (the host program, served by no registry).
package com.google.appinventor.components.runtime;

import java.io.File;

/**
 * Builds an absolute file URL for an asset under the app's external files folder.
 */
public class ReplForm extends Form {
    /**
     * The companion keeps the project's assets in a folder of its own. The loader drops "file:///"
     * and opens the rest as a path, so the file's absolute path follows that prefix whole.
     */
    @Override
    public String getAssetPath(String asset) {
        return "file:///" + new File(getExternalFilesDir(null), "assets/" + asset).getAbsolutePath();
    }
}
