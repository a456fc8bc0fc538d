/*
 * Builds the Options tab for the press reference lookup: an entity id, optional field ids and card
 * ids each switched on by a checkbox, and a result format chosen from the settings' mapper list.
 * On load, the widgets are filled from a private settings object. On save, they are copied back
 * into it, and validation runs before anything is written. updateComponents keeps each optional
 * text field enabled only while its checkbox is ticked, and it runs after every toggle and at the
 * end of every load.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupapressreference;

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
 * Node dialog of the "Lookup a Press Reference" operation.
 */
class LookupAPressReferenceNodeDialog extends NodeDialogPane {

	// Node settings
	private final LookupAPressReferenceNodeSettings nodeSettings = new LookupAPressReferenceNodeSettings();

	// Dialog components
	private JTextField entityId;
	/**
	 * The text is kept and saved even while the field is disabled; the matching checkbox alone
	 * decides whether the model sends it.
	 */
	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;
	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;
	/**
	 * Holds ResponseMapper objects, not their identifiers; saving turns the selection into an
	 * identifier, and loading maps the stored identifier back to an object.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	LookupAPressReferenceNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out four rows on a three-column grid: a label anchored east in column 0, a checkbox or
	 * an empty placeholder in column 1, and the input in column 2. Only column 2 gets weightx 1,
	 * so it takes all extra width. Each row resets gridx, weightx, fill and anchor because the one
	 * constraints object is reused for every add.
	 */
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
		LabelButton entityIdLabel = new LabelButton("Entity Id:");
		panel.add(entityIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills column 1 so this text field lines up with the rows that have a
		// checkbox.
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
		// Clicking the label flips the checkbox by code, and setSelected fires no action event, so
		// updateComponents has to be called here as well.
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
		LabelButton cardIdsLabel = new LabelButton("Card Ids:");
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
		// Built from the array, so the combo box starts with the first mapper selected, which is
		// also the default in the settings.
		resultFormat = new JComboBox<ResponseMapper>(LookupAPressReferenceNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Enables each text field only while its checkbox is selected; the checkbox state is the
	 * source of truth.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		// The cast holds because the combo box is filled only with ResponseMapper items; only the
		// mapper's identifier is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat
				.getSelectedItem()).identifier());
		// Runs after all values are copied. It throws on an empty entity id or result format, so
		// the dialog refuses to save and nothing reaches the settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// getResponseMapper throws if the stored identifier matches no mapper; otherwise the
		// returned object is one of the same MAPPERS entries the combo box holds.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Must come after the checkboxes are set, because setSelected alone does not run the
		// enabling logic.
		updateComponents();
	}
}
