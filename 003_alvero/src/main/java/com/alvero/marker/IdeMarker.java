/*
 * Marks types; because of SOURCE retention it is dropped at compile time and cannot be seen
 * through reflection.
 */
package com.alvero.marker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface IdeMarker {
}
