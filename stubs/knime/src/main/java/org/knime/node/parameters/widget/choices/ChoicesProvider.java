/* Stand-in for the KNIME API (not KNIME's code): names the provider of the choices offered for a parameter. */
package org.knime.node.parameters.widget.choices;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChoicesProvider {

	/** A StringChoicesProvider or a TypedStringChoicesProvider (the parts use both), so left untyped. */
	Class<?> value();
}
