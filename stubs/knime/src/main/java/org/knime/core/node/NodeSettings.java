/* Stand-in for the KNIME API (not KNIME's code): flat, map-backed node settings. */
package org.knime.core.node;

public class NodeSettings extends ConfigMap implements NodeSettingsRO, NodeSettingsWO {

	public NodeSettings(final String key) {
		super(key);
	}
}
