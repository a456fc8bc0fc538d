/* Stand-in for the KNIME API (not KNIME's code): the result of applying a rule: the replacement factory and its model settings. */
package org.knime.workflow.migration;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettings;

public record MigratedNode(Class<? extends NodeFactory<?>> factoryClass, NodeSettings modelSettings) {
}
