/*
 * Stand-in for afinal's ViewInject (afinal is served by no registry reached here): marks a field
 * that FinalActivity binds to the view with that id, and the activity method that the view's click calls.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
