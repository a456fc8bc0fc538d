/*
 * Builds a one-tab dialog where the user picks a server URL from ServerNodeSettings.SERVER_VALUES
 * and types a Site ID. Opening the dialog copies the stored settings into a private
 * ServerNodeSettings and then into the two widgets. Closing it copies the widgets back, validates
 * them, and writes them out, so that settings object is the only path between the widgets and the
 * stored values.
 */
package com.bratavan.nodes.jira.v3.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ServerNodeDialog extends NodeDialogPane {
	/**
	 * Holder shared by load and save, whose values are overwritten from the stored settings or
	 * from the widgets on each call.
	 */
	private final ServerNodeSettings nodeSettings = new ServerNodeSettings();
	private JComboBox<String> server;
	private JTextField siteId;

	ServerNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, and GridBagLayout copies it on add, so
		// each row resets weightx, fill and anchor before adding its label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// server
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Server:"), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		server = new JComboBox<String>(ServerNodeSettings.SERVER_VALUES);
		panel.add(server, c);
		c.gridy++;

		// site id
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("Site ID:"), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		siteId = new JTextField(30);
		panel.add(siteId, c);
		c.gridy++;

		return panel;
	}

	/** {@inheritDoc} */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.server((String) server.getSelectedItem());
		nodeSettings.siteId(siteId.getText());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/** {@inheritDoc} */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		server.setSelectedItem(nodeSettings.server());
		siteId.setText(nodeSettings.siteId());
	}
}
