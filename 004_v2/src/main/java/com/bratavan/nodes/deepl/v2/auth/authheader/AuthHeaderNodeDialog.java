/*
 * A KNIME node dialog with one Options tab holding a single API key field. Loading fills the field
 * from a staging AuthHeaderNodeSettings object. Saving copies the field back into that object and
 * writes it out, and refuses to save an empty key.
 */
package com.bratavan.nodes.deepl.v2.auth.authheader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AuthHeaderNodeDialog extends NodeDialogPane {

	/**
	 * A staging copy between the text field and the node's stored settings. It is reused on every
	 * load and save.
	 */
	private final AuthHeaderNodeSettings nodeSettings = new AuthHeaderNodeSettings();
	
	private JTextField apiKey;
	
	AuthHeaderNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel("API Key:"), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		apiKey = new JTextField(30);
		panel.add(apiKey, c);
		
		return panel;
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Throwing here stops the save, so this dialog never writes an empty key.
		if (apiKey.getText().isEmpty()) {
			throw new InvalidSettingsException("Value for API key is required.");
		}
		nodeSettings.apiKey(apiKey.getText());
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// When no key is stored, apiKey() is null, and setText(null) leaves the field empty.
		apiKey.setText(nodeSettings.apiKey());
	}
}
