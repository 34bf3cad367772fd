// Stand-in for App Inventor's base of nonvisible components (the host program, served by no registry).
package com.google.appinventor.components.runtime;

public abstract class AndroidNonvisibleComponent implements Component {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }

    @Override
    public Form getDispatchDelegate() {
        return form;
    }
}
