/* Stand-in for the KNIME API (not KNIME's code): marks the settings class of a WebUI node, persisted by the host field by field. */
package org.knime.core.webui.node.dialog.defaultdialog;

public interface DefaultNodeSettings {

	/** What providers may read about the node (nothing here). */
	interface DefaultNodeSettingsContext {
	}
}
