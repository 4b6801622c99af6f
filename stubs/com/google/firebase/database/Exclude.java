/*
 * Stand-in for Firebase Realtime Database's @Exclude (Firebase's client is not served here).
 * A field marked with it, or a field whose getter is marked with it, is left out when a model
 * object is written to or read from the in-memory tree.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
