/* Stand-in for the KNIME API (not KNIME's code): a single-line text parameter. */
package org.knime.node.parameters.widget.text;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TextInputWidget {

	/**
	 * The parts pass {@code PatternValidation.IsNotEmptyValidation.class} here, hence the wide bound; the interface
	 * itself (the default) means no validation.
	 */
	Class<? extends TextInputWidgetValidation> minLengthValidation() default TextInputWidgetValidation.class;
}
