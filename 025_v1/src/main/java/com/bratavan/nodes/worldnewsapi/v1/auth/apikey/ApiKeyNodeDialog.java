/*
 * Dialog for the API key node: a single labelled text field whose text is moved into an
 * ApiKeyNodeSettings and written to the node settings, and which is filled from those settings on
 * load. The settings object is the dialog's own copy, used only to convert between the field and
 * the stored form.
 */
package com.bratavan.nodes.worldnewsapi.v1.auth.apikey;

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

class ApiKeyNodeDialog extends NodeDialogPane {

	private final ApiKeyNodeSettings nodeSettings = new ApiKeyNodeSettings();

	private JTextField apiKey;

	ApiKeyNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One row of a GridBag grid: the label keeps its natural size at the right of column 0,
		// while the field in column 1 gets weightx 1 and horizontal fill, so it takes all extra
		// width.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2); // cell padding
		c.gridy = 0;
		{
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
		}
		return panel;
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// An empty key is refused before anything is written, so this dialog never stores an empty
		// key.
		if (apiKey.getText().isEmpty()) {
			throw new InvalidSettingsException("Value for API key is required.");
		}
		nodeSettings.apiKey(apiKey.getText());
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		apiKey.setText(nodeSettings.apiKey());
	}

}
