/* Stand-in for the KNIME API (not KNIME's code): write access to a port object's content. */
package org.knime.core.node;

public interface ModelContentWO extends NodeSettingsWO {
}
