/* Stand-in for the KNIME API (not KNIME's code): what providers may read about the node (nothing here). */
package org.knime.node.parameters;

public interface NodeParametersInput {
}
