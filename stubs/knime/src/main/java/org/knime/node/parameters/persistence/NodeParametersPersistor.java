/* Stand-in for the KNIME API (not KNIME's code): custom load and save of one parameter. */
package org.knime.node.parameters.persistence;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public interface NodeParametersPersistor<T> {

	T load(NodeSettingsRO settings) throws InvalidSettingsException;

	void save(T param, NodeSettingsWO settings);

	/** The settings keys this persistor reads and writes, each as a path. */
	String[][] getConfigPaths();
}
