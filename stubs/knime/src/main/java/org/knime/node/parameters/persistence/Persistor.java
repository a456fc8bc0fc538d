/* Stand-in for the KNIME API (not KNIME's code): names the persistor that loads and saves a parameter. */
package org.knime.node.parameters.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Persistor {

	Class<? extends NodeParametersPersistor<?>> value();
}
