/*
 * Builds the Swing options tab for the event appearance node and copies values between its widgets
 * and a LookupAnEventAppearanceNodeSettings object. Loading reads the KNIME settings into that
 * object and pushes each value into a text field, a check box or the result format combo box. It
 * then calls updateComponents, so each optional text field is enabled only while its check box is
 * ticked. Saving goes the other way: widget values are copied into the settings object and
 * validated, and only then written, so an invalid entry makes the save throw.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaneventappearance;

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

class LookupAnEventAppearanceNodeDialog extends NodeDialogPane {

	/**
	 * Reused across every load and save as the go-between; the dialog never writes KNIME settings
	 * except through this object.
	 */
	private final LookupAnEventAppearanceNodeSettings nodeSettings = new LookupAnEventAppearanceNodeSettings();

	private JTextField entityId;

	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;

	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	LookupAnEventAppearanceNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Rows are laid out on a three-column grid: the label, an optional check box, then the input,
	 * which takes all extra width through weightx 1.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// A row without a check box puts an empty label in the middle column so its input still
		// lines up with the others.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.entityId = new JTextField(30);
		panel.add(this.entityId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
		panel.add(fieldIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.fieldIdsEnabled = new JCheckBox();
		this.fieldIdsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the check box. setSelected does not fire ActionEvents, so
		// updateComponents has to be called here as well, or the text field's enabled state would
		// lag behind.
		fieldIdsLabel.addActionListener(e -> {
			this.fieldIdsEnabled.setSelected(!this.fieldIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.fieldIdsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.fieldIds = new JTextField(30);
		panel.add(this.fieldIds, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
		panel.add(cardIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.cardIdsEnabled = new JCheckBox();
		this.cardIdsEnabled.addActionListener(e -> updateComponents());
		cardIdsLabel.addActionListener(e -> {
			this.cardIdsEnabled.setSelected(!this.cardIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.cardIdsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.cardIds = new JTextField(30);
		panel.add(this.cardIds, c);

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
		// The items are the MAPPERS instances themselves, and getResponseMapper returns one of
		// those same objects, so setSelectedItem in loadSettingsFrom can find it. With a non-empty
		// array the first mapper starts selected, so getSelectedItem is not null on save.
		this.resultFormat = new JComboBox<>(LookupAnEventAppearanceNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state follows the check box; text in a disabled field is kept and still
	 * saved.
	 */
	private void updateComponents() {
		this.fieldIds.setEnabled(this.fieldIdsEnabled.isSelected());
		this.cardIds.setEnabled(this.cardIdsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.entityId(this.entityId.getText());
		this.nodeSettings.fieldIds(this.fieldIds.getText());
		this.nodeSettings.fieldIdsEnabled(this.fieldIdsEnabled.isSelected());
		this.nodeSettings.cardIds(this.cardIds.getText());
		this.nodeSettings.cardIdsEnabled(this.cardIdsEnabled.isSelected());
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);

		this.entityId.setText(this.nodeSettings.entityId());
		this.fieldIds.setText(this.nodeSettings.fieldIds());
		this.fieldIdsEnabled.setSelected(this.nodeSettings.fieldIdsEnabled());
		this.cardIds.setText(this.nodeSettings.cardIds());
		this.cardIdsEnabled.setSelected(this.nodeSettings.cardIdsEnabled());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		updateComponents();
	}

}
