/* Stand-in for the KNIME API (not KNIME's code): shows, hides, enables or disables a parameter under a condition. */
package org.knime.node.parameters.updates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Effect {

	Class<? extends EffectPredicateProvider> predicate();

	EffectType type();

	enum EffectType {
		SHOW, HIDE, ENABLE, DISABLE
	}
}
