/* Stand-in for the KNIME API (not KNIME's code): names the migration that loads a parameter from older settings. */
package org.knime.node.parameters.migration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Migration {

	Class<? extends NodeParametersMigration<?>> value();
}
