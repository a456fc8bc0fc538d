/* Stand-in for the KNIME API (not KNIME's code): a node view; the nodes declare none. */
package org.knime.core.node;

public abstract class NodeView<T extends NodeModel> {
}
