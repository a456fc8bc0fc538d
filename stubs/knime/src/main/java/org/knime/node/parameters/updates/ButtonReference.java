/* Stand-in for the KNIME API (not KNIME's code): identifies a button, for providers computed on its click. */
package org.knime.node.parameters.updates;

public interface ButtonReference {
}
