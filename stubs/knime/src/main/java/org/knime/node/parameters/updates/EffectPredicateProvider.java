/* Stand-in for the KNIME API (not KNIME's code): builds the condition of an @Effect. */
package org.knime.node.parameters.updates;

import java.util.function.Predicate;

import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.updates.util.BooleanReference;

public interface EffectPredicateProvider {

	EffectPredicate init(PredicateInitializer i);

	/** Given by the host: turns references and constants into predicates. */
	interface PredicateInitializer {

		/** A predicate fixed by the node's input. */
		EffectPredicate getConstant(Predicate<NodeParametersInput> predicate);

		/** A predicate that follows the boolean parameter annotated with {@code @ValueReference(reference)}. */
		EffectPredicate getBoolean(Class<? extends BooleanReference> reference);
	}
}
