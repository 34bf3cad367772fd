// Stand-in for App Inventor's EventDispatcher (the host program, served by no registry).
package com.google.appinventor.components.runtime;

public final class EventDispatcher {
    private EventDispatcher() {
    }

    /**
     * Hands the event, its name and arguments to the screen that holds the component. Returns true
     * when the screen handled it.
     */
    public static boolean dispatchEvent(Component component, String eventName, Object... args) {
        return component.getDispatchDelegate().dispatchEvent(component, eventName, args);
    }
}
