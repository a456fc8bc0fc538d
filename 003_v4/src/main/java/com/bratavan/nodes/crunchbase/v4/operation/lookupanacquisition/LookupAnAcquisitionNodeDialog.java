/*
 * Builds a single "Options" tab as a four-row grid (entity id, field ids, card ids, result format)
 * and moves values between these widgets and a settings object. Loading fills the widgets from the
 * settings, then updates which optional text fields are enabled. Saving reads every widget back
 * into the settings object, validates it, and only then writes it out. Each optional row can be
 * switched on or off with its check box or its label. Both routes end in updateComponents.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanacquisition;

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

/**
 * <code>NodeDialog</code> for the "LookupAnAcquisition" node.
 *
 */
class LookupAnAcquisitionNodeDialog extends NodeDialogPane {

	/**
	 * Only a go-between: it is filled on each load and each save, so its contents matter only
	 * while one of those calls runs.
	 */
	private final LookupAnAcquisitionNodeSettings nodeSettings = new LookupAnAcquisitionNodeSettings();

	private JTextField entityId;
	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;
	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Creates a new dialog with the options panel.
	 */
	LookupAnAcquisitionNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Creates and returns the options panel.
	 *
	 * @return the options panel
	 */
	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor; otherwise values from the previous cell would carry over.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		// The blank label fills column 1 so the text field lands in column 2, lined up with the
		// optional rows, whose column 1 holds a check box.
		panel.add(new JLabel(""), c);
		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		entityId = new JTextField(30);
		panel.add(entityId, c);

		c.gridy += 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
		panel.add(fieldIdsLabel, c);
		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		fieldIdsEnabled = new JCheckBox();
		fieldIdsEnabled.addActionListener(e -> updateComponents());
		// AbstractButton.setSelected does not fire action listeners, so toggling the box from its
		// label must call updateComponents itself to keep the text field's enabled state in step.
		fieldIdsLabel.addActionListener(e -> {
			fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(fieldIdsEnabled, c);
		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fieldIds = new JTextField(30);
		panel.add(fieldIds, c);

		c.gridy += 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
		panel.add(cardIdsLabel, c);
		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		cardIdsEnabled = new JCheckBox();
		cardIdsEnabled.addActionListener(e -> updateComponents());
		cardIdsLabel.addActionListener(e -> {
			cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(cardIdsEnabled, c);
		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardIds = new JTextField(30);
		panel.add(cardIds, c);

		c.gridy += 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx += 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx += 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo items are the mapper objects themselves; the renderer decides the text shown
		// for each.
		resultFormat = new JComboBox<>(LookupAnAcquisitionNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy += 1;

		return panel;
	}

	/**
	 * A text field is enabled only while its check box is ticked; the text of a disabled field is
	 * still kept and saved.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		// Only the mapper's identifier string is stored; on load, getResponseMapper turns it back
		// into the matching mapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an invalid entry throws
		// InvalidSettingsException and leaves the settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// Selects the mapper whose identifier matches the stored result format.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because setSelected above fires no action events, so the enabled state would
		// otherwise stay as it was when the dialog was last open.
		updateComponents();
	}

}
