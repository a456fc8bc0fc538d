/* Stand-in for the KNIME API (not KNIME's code): a classic node dialog, a Swing panel with tabs. */
package org.knime.core.node;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.knime.core.node.port.PortObjectSpec;

public abstract class NodeDialogPane {

	private final JTabbedPane tabs = new JTabbedPane();

	private final JPanel panel = new JPanel(new java.awt.BorderLayout());

	protected NodeDialogPane() {
		panel.add(tabs);
	}

	public final void addTab(final String title, final Component component) {
		tabs.addTab(title, component);
	}

	/** The panel holding the tabs. */
	public final JPanel getPanel() {
		return panel;
	}

	protected abstract void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException;

	protected abstract void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException;

	/** Called when the dialog is closed. */
	public void onClose() {
		// nothing by default
	}
}
