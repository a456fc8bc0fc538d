/* Stand-in for the KNIME API (not KNIME's code): flat, map-backed content of a port object. */
package org.knime.core.node;

public class ModelContent extends ConfigMap implements ModelContentRO, ModelContentWO {

	public ModelContent(final String key) {
		super(key);
	}
}
