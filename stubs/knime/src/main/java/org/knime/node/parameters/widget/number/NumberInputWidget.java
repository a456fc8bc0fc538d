/* Stand-in for the KNIME API (not KNIME's code): a number parameter with optional bounds. */
package org.knime.node.parameters.widget.number;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NumberInputWidget {

	/** The lower bound; the abstract base class itself means none. */
	Class<? extends NumberInputWidgetValidation.MinValidation> minValidation() default NumberInputWidgetValidation.MinValidation.class;

	/** The upper bound; the abstract base class itself means none. */
	Class<? extends NumberInputWidgetValidation.MaxValidation> maxValidation() default NumberInputWidgetValidation.MaxValidation.class;
}
