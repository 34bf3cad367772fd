// Stand-in for App Inventor's Component interface (the host program, served by no registry).
package com.google.appinventor.components.runtime;

public interface Component {
    /**
     * The screen that runs this component's event handlers.
     */
    Form getDispatchDelegate();
}
