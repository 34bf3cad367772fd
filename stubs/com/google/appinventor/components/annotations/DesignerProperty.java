// Stand-in for App Inventor's annotation of the same name (the host program, served by no registry).
package com.google.appinventor.components.annotations;

public @interface DesignerProperty {
    String PROPERTY_TYPE_STRING = "string";

    String editorType() default PROPERTY_TYPE_STRING;

    String defaultValue() default "";
}
