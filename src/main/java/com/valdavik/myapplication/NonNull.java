package com.valdavik.myapplication;

/**
 * Denotes that the annotated element should not be null.
 */
public @interface NonNull {
}
