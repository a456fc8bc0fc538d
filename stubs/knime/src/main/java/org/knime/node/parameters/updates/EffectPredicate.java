/* Stand-in for the KNIME API (not KNIME's code): the condition of an effect, evaluated by the host. */
package org.knime.node.parameters.updates;

@FunctionalInterface
public interface EffectPredicate {

	boolean isMet();
}
