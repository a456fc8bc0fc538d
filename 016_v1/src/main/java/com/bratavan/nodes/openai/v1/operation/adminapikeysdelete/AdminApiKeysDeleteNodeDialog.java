/*
 * Builds the settings dialog for the admin-API-key delete node: a single Options tab with a text
 * field for the key id and a combo box choosing how the response becomes a table. Values pass
 * through a private AdminApiKeysDeleteNodeSettings instance. loadSettingsFrom fills that instance
 * and copies its values into the widgets. saveSettingsTo copies the widgets back, validates, then
 * writes. The widgets are created in the constructor, before either method runs.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysdelete;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

/**
 * Extension of <code>Node Dialog</code> for <code>Admin Api Keys Delete</code> node.
 *
 * Contains also arguments and options interface mapping.
 */
class AdminApiKeysDeleteNodeDialog extends NodeDialogPane {

	/**
	 * Staging object between the widgets and the stored settings; the same instance is refilled on
	 * every load and save.
	 */
	private final AdminApiKeysDeleteNodeSettings nodeSettings = new AdminApiKeysDeleteNodeSettings();
	private JTextField keyId;
	private JComboBox<ResponseMapper> resultFormat;

	AdminApiKeysDeleteNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Two rows on a three-column grid: a right-aligned label, an empty spacer, and an input that
	 * takes all extra width through weightx 1. The shared constraints are reset at the start of
	 * each row.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());

		final int offset = 10;
		panel.setBorder(BorderFactory.createEmptyBorder(offset, offset, offset, offset));

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);

		gbc.gridy = 0;

		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		final LabelButton keyIdLabel = new LabelButton("Key Id:");
		panel.add(keyIdLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		// The spacer keeps column 1 occupied so both inputs start in column 2.
		panel.add(new JLabel(""), gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The field's preferred width is 30 columns; fill HORIZONTAL lets it grow beyond that.
		keyId = new JTextField(30);
		panel.add(keyId, gbc);
		gbc.gridy++;

		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The combo items are the shared MAPPERS objects, so the mapper from getResponseMapper can
		// be selected directly.
		resultFormat = new JComboBox<>(AdminApiKeysDeleteNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, gbc);
		gbc.gridy++;

		return panel;
	}

	/**
	 * Empty hook run at the end of loadSettingsFrom.
	 */
	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.keyId(keyId.getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// An empty key id field gives "", which validateSettings rejects before anything is
		// written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// A stored null key id, the default for a new node, shows as an empty field.
		keyId.setText(nodeSettings.keyId());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
