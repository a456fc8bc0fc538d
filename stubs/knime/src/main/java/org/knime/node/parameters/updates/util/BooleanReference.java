/* Stand-in for the KNIME API (not KNIME's code): a reference to a boolean parameter, usable as an effect's predicate. */
package org.knime.node.parameters.updates.util;

import org.knime.node.parameters.updates.EffectPredicate;
import org.knime.node.parameters.updates.EffectPredicateProvider;
import org.knime.node.parameters.updates.ParameterReference;

public interface BooleanReference extends ParameterReference<Boolean>, EffectPredicateProvider {

	/** The effect holds while the referenced boolean parameter is true. */
	@Override
	default EffectPredicate init(final PredicateInitializer i) {
		return i.getBoolean(getClass());
	}
}
