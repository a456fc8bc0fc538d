/* Stand-in for the KNIME API (not KNIME's code): names the provider that computes a parameter's value. */
package org.knime.node.parameters.updates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ValueProvider {

	Class<? extends StateProvider<?>> value();
}
