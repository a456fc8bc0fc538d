/* Stand-in for the KNIME API (not KNIME's code): shows a WidgetGroup[] field as a list of rows. */
package org.knime.node.parameters.array;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ArrayWidget {

	String addButtonText() default "";

	ElementLayout elementLayout() default ElementLayout.VERTICAL_CARD;

	/** How the fields of one row are laid out. */
	enum ElementLayout {
		VERTICAL_CARD, HORIZONTAL_SINGLE_LINE
	}
}
