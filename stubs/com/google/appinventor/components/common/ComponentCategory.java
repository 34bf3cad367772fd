// Stand-in for App Inventor's component palette categories (the host program, served by no registry).
package com.google.appinventor.components.common;

public enum ComponentCategory {
    EXTENSION
}
