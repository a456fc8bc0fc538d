/* Stand-in for the KNIME API (not KNIME's code): computes the choices of a string parameter. */
package org.knime.node.parameters.widget.choices;

import java.util.List;

import org.knime.node.parameters.NodeParametersInput;

/** A provider overrides one of the two methods; each default is defined through the other. */
public interface StringChoicesProvider {

	/** The ids of the choices (by default those of {@link #computeState}). */
	default List<String> choices(final NodeParametersInput context) {
		return computeState(context).stream().map(StringChoice::id).toList();
	}

	/** The choices (by default each of {@link #choices} as both id and text). */
	default List<StringChoice> computeState(final NodeParametersInput context) {
		return choices(context).stream().map(id -> new StringChoice(id, id)).toList();
	}
}
