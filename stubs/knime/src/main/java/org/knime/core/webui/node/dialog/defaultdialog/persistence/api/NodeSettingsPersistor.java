/* Stand-in for the KNIME API (not KNIME's code): custom load and save of one setting. */
package org.knime.core.webui.node.dialog.defaultdialog.persistence.api;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public interface NodeSettingsPersistor<T> {

	T load(NodeSettingsRO settings) throws InvalidSettingsException;

	void save(T obj, NodeSettingsWO settings);

	/** The settings keys this persistor reads and writes, each as a path. */
	String[][] getConfigPaths();
}
