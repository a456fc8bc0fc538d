/* Stand-in for the KNIME API (not KNIME's code): computes a state (e.g. a parameter's value) from other parameters. */
package org.knime.node.parameters.updates;

import java.util.function.Supplier;

import org.knime.node.parameters.NodeParametersInput;

public interface StateProvider<S> {

	/** Declares the triggers and the values the computation reads; called once before computeState. */
	void init(StateProviderInitializer initializer);

	S computeState(NodeParametersInput input);

	/** Given by the host. */
	interface StateProviderInitializer {

		/** Recompute when the button with this reference is clicked. */
		void computeOnButtonClick(Class<? extends ButtonReference> ref);

		/** Reads the current value of the parameter annotated with {@code @ValueReference(ref)}. */
		<T> Supplier<T> getValueSupplier(Class<? extends ParameterReference<T>> ref);
	}
}
