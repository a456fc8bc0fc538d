package com.bratavan.nodes.crunchbase.v4.operation.lookupanorganization;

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
 * Maintains the dialog of the node which contains all relevant components
 * that the node uses to obtain user input and to show the current settings.
 */
class LookupAnOrganizationNodeDialog extends NodeDialogPane {

	/** The settings of the node which are read from and saved into the dialog. */
	private final LookupAnOrganizationNodeSettings nodeSettings = new LookupAnOrganizationNodeSettings();

	/** The components which allow the user to view and adjust the settings. */
	private JTextField entityId;
	/**
	 * Each optional text field is paired with a checkbox that decides whether the field is
	 * enabled.
	 */
	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;
	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Constructs a {@link LookupAnOrganizationNodeDialog} and initializes the components.
	 */
	LookupAnOrganizationNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Builds one grid row per setting with three columns: a label, a checkbox or an empty
	 * placeholder, and an input that stretches horizontally.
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
		// The empty label fills the middle column so this field lines up with the fields of the
		// optional rows.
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
		// Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so
		// updateComponents has to be called here explicitly.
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
		// The combo box holds the mapper objects themselves. The renderer decides the shown text,
		// and only the identifier is saved.
		resultFormat = new JComboBox<>(LookupAnOrganizationNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state changes; the text of an unchecked field stays and is still saved.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	/**
	 * Saves the current values of the dialog's components into the given
	 * {@link NodeSettingsWO} or throws an {@link InvalidSettingsException}
	 * stating the reason why the settings are invalid. Called by the KNIME
	 * framework whenever the dialog needs to be saved.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Update the settings from the components
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		// Only the identifier is stored. loadSettingsFrom maps it back to the mapper through
		// getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		// Validate the settings
		nodeSettings.validateSettings();

		// All OK: Save the settings
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Reads the values from the given {@link NodeSettingsRO} and updates the
	 * dialog's components displaying the loaded values. Called by the KNIME
	 * framework whenever the dialog is opened.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Read the settings
		nodeSettings.loadSettingsFrom(settings);

		// Update the components from the settings
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		// getResponseMapper returns one of the same MAPPERS instances the combo box holds, so the
		// selection matches. It throws when the stored format matches no mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Needed because the setSelected calls above fire no action events. Without it, the
		// fields' enabled state would not follow the loaded flags.
		updateComponents();
	}
}
