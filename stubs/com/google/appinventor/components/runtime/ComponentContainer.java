// Stand-in for App Inventor's ComponentContainer (the host program, served by no registry).
package com.google.appinventor.components.runtime;

import android.app.Activity;

public interface ComponentContainer {
    Activity $context();

    Form $form();
}
