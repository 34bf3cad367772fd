// Stand-in for App Inventor's annotation of the same name (the host program, served by no registry).
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
    int version();

    String description() default "";

    ComponentCategory category();

    boolean nonVisible() default false;

    String iconName() default "";
}
