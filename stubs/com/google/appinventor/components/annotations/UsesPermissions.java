// Stand-in for App Inventor's annotation of the same name (the host program, served by no registry).
package com.google.appinventor.components.annotations;

public @interface UsesPermissions {
    String permissionNames() default "";
}
