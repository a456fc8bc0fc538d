/*
 * Builds the Swing options tab for the address lookup node and copies values between its widgets
 * and a LookupAnAddressNodeSettings instance. Each option sits on a grid row of label, optional
 * checkbox and input. Clicking the label of an optional row toggles its checkbox, and
 * updateComponents enables each text field only while its checkbox is ticked. Saving copies the
 * widgets into the settings, validates them and then writes them out. Loading reads the settings,
 * fills the widgets and re-syncs the enabled states.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanaddress;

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

class LookupAnAddressNodeDialog extends NodeDialogPane {

	/**
	 * Reused for every save and load; each call sets all six options, so values from an earlier
	 * call do not carry into the next.
	 */
	private final LookupAnAddressNodeSettings nodeSettings = new LookupAnAddressNodeSettings();

	private JTextField entityId;

	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;

	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	LookupAnAddressNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Column 0 holds the right-aligned label. Column 1 holds a checkbox or an empty
		// placeholder label, so that every input lines up in column 2. Only column 2 takes extra
		// width (weightx 1).
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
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
		LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
		panel.add(fieldIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fieldIdsEnabled = new JCheckBox();
		fieldIdsEnabled.addActionListener(e -> updateComponents());
		// Toggling through the label does not fire the checkbox's own action listener, so
		// updateComponents has to be called here as well.
		fieldIdsLabel.addActionListener(event -> {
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
		LabelButton cardIdsLabel = new LabelButton("Card Ids:");
		panel.add(cardIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cardIdsEnabled = new JCheckBox();
		cardIdsEnabled.addActionListener(e -> updateComponents());
		cardIdsLabel.addActionListener(event -> {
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
		// The combo box holds the mapper objects themselves. The renderer sets their display text,
		// and saveSettingsTo reads the selected mapper's identifier back out.
		resultFormat = new JComboBox<>(LookupAnAddressNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * A disabled text field keeps its content, so ticking an option again restores the earlier
	 * text.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Validation runs before anything is written, so an empty entity id makes the save throw
		// and nothing reaches settings.
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		// setText treats null as empty, so an unset id shows as a blank field and would be saved
		// back as an empty string.
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// Selection goes through getResponseMapper, which throws if the stored format names no
		// mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// setSelected on a checkbox fires no action event, so the enabled state of the text fields
		// must be synced here by hand.
		updateComponents();
	}
}
