/*
 * Builds the Swing options tab for the job lookup node and moves values between its widgets and a
 * LookupAJobNodeSettings instance. createOptionsPanel lays out one grid row per setting.
 * loadSettingsFrom fills the widgets from stored settings, while saveSettingsTo copies them back,
 * validates them and writes them. updateComponents keeps each optional text field enabled only
 * while its checkbox is ticked; it runs whenever a checkbox or its label is clicked, and again
 * after loading.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupajob;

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

class LookupAJobNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object used only to convert between widgets and stored settings; it is
	 * reloaded on every loadSettingsFrom.
	 */
	private final LookupAJobNodeSettings nodeSettings = new LookupAJobNodeSettings();

	private JTextField entityId;

	private JTextField fieldIds;

	private JCheckBox fieldIdsEnabled;

	private JTextField cardIds;

	private JCheckBox cardIdsEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	LookupAJobNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row uses three grid columns. A right-aligned label sits at x 0, and a checkbox or an
	 * empty JLabel placeholder at x 1 keeps the columns aligned. The input at x 2 alone takes
	 * extra width through weightx 1.0. The constraints object c is reused, so each row resets
	 * gridx, weightx, fill and anchor before adding.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
		panel.add(fieldIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fieldIdsEnabled = new JCheckBox();
		fieldIdsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox in code; setSelected fires no ActionEvent, so
		// updateComponents has to be called here as well.
		fieldIdsLabel.addActionListener(e -> {
			fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(fieldIdsEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		fieldIds = new JTextField(30);
		panel.add(fieldIds, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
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
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardIds = new JTextField(30);
		panel.add(cardIds, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box holds the same mapper instances as MAPPERS, which lets loadSettingsFrom
		// select the object returned by getResponseMapper.
		resultFormat = new JComboBox<>(LookupAJobNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Disabling only greys out a field; its text is still copied into the settings by
	 * saveSettingsTo.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// If the stored format matches no mapper identifier, getResponseMapper throws
		// NoSuchElementException here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected on the checkboxes fires no action listener, so the fields'
		// enabled state would otherwise not follow the loaded flags.
		updateComponents();

	}
}
