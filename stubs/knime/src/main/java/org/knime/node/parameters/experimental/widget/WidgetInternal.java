/* Stand-in for the KNIME API (not KNIME's code): internal widget options. */
package org.knime.node.parameters.experimental.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface WidgetInternal {

	/** The reason for hiding the control in the node description (the parts give a String); empty means shown. */
	String hideControlInNodeDescription() default "";
}
