/*
 * Builds the Swing options tab for a node that looks up one fund by entity id, and moves values
 * between its controls and a LookupAFundNodeSettings instance. Loading fills the settings from the
 * stored configuration and then copies them into the controls. Saving copies the controls into the
 * settings, validates them and writes them out. Each optional field is paired with a checkbox, and
 * updateComponents keeps the field's enabled state in step with that checkbox.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafund;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class LookupAFundNodeDialog extends NodeDialogPane {

	/**
	 * Staging object used only to convert between stored settings and control values; it is
	 * refilled on every load and save.
	 */
	private final LookupAFundNodeSettings nodeSettings = new LookupAFundNodeSettings();

	private JTextField entityId;

	private JTextField fieldIds;

	private JCheckBox fieldIdsEnabled;

	private JTextField cardIds;

	private JCheckBox cardIdsEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	LookupAFundNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row puts a label in column 0, a checkbox or an empty placeholder label in column 1,
		// and the input in column 2. Only column 2 takes extra width, through weightx 1.
		c.gridy = 0;
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton label = new LabelButton("Entity Id:");
			panel.add(label, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			entityId = new JTextField(30);
			panel.add(entityId, c);
			c.gridy++;
		}
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton label = new LabelButton("Field Ids:");
			panel.add(label, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			fieldIdsEnabled = new JCheckBox();
			fieldIdsEnabled.addActionListener(e -> updateComponents());
			// Clicking the label toggles the checkbox. setSelected fires no action event, so
			// updateComponents is called directly here.
			label.addActionListener(e -> {
				fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
				updateComponents();
			});
			panel.add(fieldIdsEnabled, c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			fieldIds = new JTextField(30);
			panel.add(fieldIds, c);
			c.gridy++;
		}
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton label = new LabelButton("Card Ids:");
			panel.add(label, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			cardIdsEnabled = new JCheckBox();
			cardIdsEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
				updateComponents();
			});
			panel.add(cardIdsEnabled, c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			cardIds = new JTextField(30);
			panel.add(cardIds, c);
			c.gridy++;
		}
		{
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			panel.add(new LabelButton("Result Format:"), c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The combo holds the shared MAPPERS instances themselves, and a custom renderer draws
			// each entry.
			resultFormat = new JComboBox<>(LookupAFundNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
			c.gridy++;
		}
		return panel;
	}

	/**
	 * Disabling a field only greys it out; its text is still saved.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		// Stores the identifier of the chosen mapper rather than the mapper, so the format is kept
		// as a plain string.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validates before writing, so a missing entity id makes the save throw and nothing is
		// written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// getResponseMapper returns an element of the same static MAPPERS array the combo was
		// built from, so setSelectedItem finds it.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected above fires no action event; without this call the fields'
		// enabled state would not follow the loaded flags.
		updateComponents();
	}
}
