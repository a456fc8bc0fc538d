/*
 * Builds the Swing options tab for the investment lookup node and moves values between its widgets
 * and a LookupAnInvestmentNodeSettings buffer. loadSettingsFrom lets the buffer read the stored
 * settings and then pushes them into the widgets. saveSettingsTo copies the widgets into the
 * buffer, validates and writes. A checkbox beside each optional text field enables it, and
 * updateComponents keeps the field's enabled state in step with its box.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaninvestment;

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

class LookupAnInvestmentNodeDialog extends NodeDialogPane {

	/**
	 * Working copy used only as a go-between, so the widgets never touch NodeSettings directly.
	 */
	private final LookupAnInvestmentNodeSettings nodeSettings = new LookupAnInvestmentNodeSettings();

	private JTextField entityId;
	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;
	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	LookupAnInvestmentNodeDialog() {
		addTab("Options", createOptionsPanel());
	}


	/**
	 * Lays out a three-column grid per row: label, optional enable checkbox, then the input, which
	 * alone takes the extra width (weightx 1).
	 */
	private Component createOptionsPanel() {
		var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column for a required field so the inputs stay
		// aligned.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var fieldIdsLabel = new LabelButton("Field Ids:");
		panel.add(fieldIdsLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fieldIdsEnabled = new JCheckBox();
		fieldIdsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox itself; setSelected fires no action event, so
		// updateComponents is called here explicitly.
		fieldIdsLabel.addActionListener(e -> {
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
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var cardIdsLabel = new LabelButton("Card Ids:");
		panel.add(cardIdsLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cardIdsEnabled = new JCheckBox();
		cardIdsEnabled.addActionListener(e -> updateComponents());
		cardIdsLabel.addActionListener(e -> {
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
		// The combo box holds the shared MAPPERS instances, so loadSettingsFrom can select the
		// exact object that getResponseMapper returns.
		resultFormat = new JComboBox<>(LookupAnInvestmentNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}


	/**
	 * Disabling a field only greys it out; its text is still saved, and the model reads it only
	 * when the matching flag is set.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}


	/**
	 * Validation runs after the buffer is filled and before writing, so an empty entity id raises
	 * InvalidSettingsException and nothing is saved.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		// The stored result format is the selected mapper's identifier, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}


	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// The buffer reads first so that keys missing from settings fall back to their defaults
		// before the widgets are filled.
		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// This throws if the stored format matches no mapper, since getResponseMapper finds no
		// entry.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected on the checkboxes above fires no action event, so the field
		// states would otherwise stay stale.
		updateComponents();
	}

}
