/*
 * Swing dialog for the event lookup node, editing a LookupAnEventNodeSettings instance.
 * createOptionsPanel lays out one row per setting in a three-column grid. Each of the two optional
 * settings has a checkbox that enables its text field, and clicking the row's label toggles that
 * checkbox. saveSettingsTo copies the widgets into the settings object, validates it and writes it
 * out. loadSettingsFrom goes the other way and then re-syncs which fields are enabled.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanevent;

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

class LookupAnEventNodeDialog extends NodeDialogPane {

	/**
	 * A working copy only; values reach the node model through the NodeSettings written in
	 * saveSettingsTo, not through this object.
	 */
	private final LookupAnEventNodeSettings nodeSettings = new LookupAnEventNodeSettings();

	private JTextField entityId;
	private JTextField fieldIds;
	private JCheckBox fieldIdsEnabled;
	private JTextField cardIds;
	private JCheckBox cardIdsEnabled;
	/**
	 * The items are the ResponseMapper objects themselves, drawn by
	 * ResponseMapper.ListCellRenderer; only the chosen mapper's identifier is stored.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	LookupAnEventNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row uses the same three columns. Column 0 holds the right-aligned label with no extra
	 * width. Column 1 holds the enable checkbox, or an empty JLabel so the columns stay aligned.
	 * Column 2 holds the input with weightx 1 and horizontal fill, so all spare width goes to the
	 * inputs. The single constraints object is reused, which is why each row resets gridx,
	 * weightx, fill and anchor before adding.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton entityIdLabel = new LabelButton("Entity Id:");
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
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
		panel.add(fieldIdsLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fieldIdsEnabled = new JCheckBox();
		fieldIdsEnabled.addActionListener(e -> updateComponents());
		// The label click sets the checkbox directly, and setSelected does not fire the checkbox's
		// ActionListener, so updateComponents has to be called here by hand.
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
		c.weightx = 0d;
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
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cardIds = new JTextField(30);
		panel.add(cardIds, c);

		c.gridy++;

		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(LookupAnEventNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Disables a text field while its flag is off; its text is kept and still saved.
	 */
	private void updateComponents() {
		fieldIds.setEnabled(fieldIdsEnabled.isSelected());
		cardIds.setEnabled(cardIdsEnabled.isSelected());
	}

	/**
	 * Copies widget state into nodeSettings and validates it before writing, so an empty entity id
	 * throws InvalidSettingsException and nothing reaches settings. Field texts are copied even
	 * while their checkboxes are off.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.entityId(entityId.getText());
		nodeSettings.fieldIds(fieldIds.getText());
		nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
		nodeSettings.cardIds(cardIds.getText());
		nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Loads into nodeSettings first and fills the widgets from it. The combo box selects the
	 * mapper returned by getResponseMapper, which works when that is one of the MAPPERS elements
	 * the box was built from. updateComponents runs last because setSelected on the checkboxes
	 * fires no action event, so field enablement would otherwise keep its earlier state.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		entityId.setText(nodeSettings.entityId());
		fieldIds.setText(nodeSettings.fieldIds());
		fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
		cardIds.setText(nodeSettings.cardIds());
		cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
