/* Stand-in for the KNIME API (not KNIME's code): identifies a parameter whose value providers and effects may read. */
package org.knime.node.parameters.updates;

public interface ParameterReference<T> {
}
