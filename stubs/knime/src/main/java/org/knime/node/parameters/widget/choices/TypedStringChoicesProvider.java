/* Stand-in for the KNIME API (not KNIME's code): computes choices that carry an extra text. */
package org.knime.node.parameters.widget.choices;

import java.util.List;

import org.knime.node.parameters.NodeParametersInput;

public interface TypedStringChoicesProvider {

	List<TypedStringChoice> computeState(NodeParametersInput context);
}
