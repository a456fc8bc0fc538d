/* Stand-in for the KNIME API (not KNIME's code): gives a parameter a reference that providers and effects use to read it. */
package org.knime.node.parameters.updates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ValueReference {

	Class<? extends ParameterReference<?>> value();
}
