/* Stand-in for the KNIME API (not KNIME's code): how to treat a parameter whose key is absent from the settings. */
package org.knime.node.parameters.migration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Migrate {

	/** Keep the field's initial value when its key is absent (instead of failing). */
	boolean loadDefaultIfAbsent() default false;
}
