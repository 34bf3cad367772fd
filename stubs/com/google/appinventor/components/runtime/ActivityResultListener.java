// Stand-in for App Inventor's ActivityResultListener (the host program, served by no registry).
package com.google.appinventor.components.runtime;

import android.content.Intent;

public interface ActivityResultListener {
    void resultReturned(int requestCode, int resultCode, Intent data);
}
