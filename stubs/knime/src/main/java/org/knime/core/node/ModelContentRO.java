/* Stand-in for the KNIME API (not KNIME's code): read access to a port object's content. */
package org.knime.core.node;

public interface ModelContentRO extends NodeSettingsRO {
}
