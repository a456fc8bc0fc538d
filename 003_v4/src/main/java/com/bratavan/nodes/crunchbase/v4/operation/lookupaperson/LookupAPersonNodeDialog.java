/*
 * Builds the node's single "Options" tab and moves values between its widgets and a settings
 * holder. The tab is a four-row grid: the entity id, two optional id lists each with an enable
 * checkbox, and a result-format choice. loadSettingsFrom reads stored settings into the holder,
 * copies them into the widgets, then syncs which text fields are editable. saveSettingsTo copies
 * the widgets back into the holder, validates, and only then writes. Clicking the label of an
 * optional row toggles that row's checkbox, like clicking the box itself.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaperson;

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
 * <code>NodeDialog</code> for the "LookupAPerson" Node.
 * Lookup a person page
 *
 */
class LookupAPersonNodeDialog extends NodeDialogPane {

	/**
	 * Filled from stored settings on load and from the widgets on save, so it carries values
	 * between the two calls.
	 */
	private final LookupAPersonNodeSettings nodeSettings;

	/** entityId. **/
	private JTextField entityId;

	/** fieldIds. **/
	private JTextField fieldIds;

	/** Whether fieldIds is enabled. **/
	private JCheckBox fieldIdsEnabled;

	/** cardIds. **/
	private JTextField cardIds;

	/** Whether cardIds is enabled. **/
	private JCheckBox cardIdsEnabled;

	/** resultFormat. **/
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New pane for configuring the node dialog.
	 */
	LookupAPersonNodeDialog() {

		this.nodeSettings = new LookupAPersonNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row follows one pattern: gridx is reset to 0, the label is anchored east with no
	 * weight, column 1 holds a checkbox or an empty placeholder, column 2 gets weightx 1 and
	 * horizontal fill so it absorbs extra width, and gridy advances after the row.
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

		final LabelButton entityLabel = new LabelButton("Entity Id:");

		panel.add(entityLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;

		// The empty label keeps column 1 occupied without a checkbox, so the entity id field is
		// never disabled by updateComponents.
		panel.add(new JLabel(), c);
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
		// A click on the box itself fires an action event, so the paired text field's enabled
		// state follows straight away.
		this.fieldIdsEnabled.addActionListener(e -> updateComponents());
		// setSelected does not fire action listeners, so after flipping the box in code the
		// enabled state has to be refreshed by hand.
		fieldIdsLabel.addActionListener(e -> {
			fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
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
			cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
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

		panel.add(new JLabel(), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Each entry is a ResponseMapper object from MAPPERS, and the renderer decides how it is
		// shown in the list.
		this.resultFormat = new JComboBox<>(LookupAPersonNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * A disabled field keeps its text, and saveSettingsTo still stores that text with its flag, so
	 * unchecking a box never discards what was typed.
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
		// Stores only the mapper's identifier, not the mapper object.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an InvalidSettingsException here leaves `settings`
		// untouched.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// The holder is loaded first because every widget below reads from it.
		this.nodeSettings.loadSettingsFrom(settings);
		this.entityId.setText(this.nodeSettings.entityId());
		this.fieldIds.setText(this.nodeSettings.fieldIds());
		this.fieldIdsEnabled.setSelected(this.nodeSettings.fieldIdsEnabled());
		this.cardIds.setText(this.nodeSettings.cardIds());
		this.cardIdsEnabled.setSelected(this.nodeSettings.cardIdsEnabled());
		// For a non-editable JComboBox, an object equal to none of its items leaves the current
		// selection unchanged.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// Must come after the checkboxes are set; setSelected fired no action events, so the text
		// fields' enabled state would otherwise not match the loaded flags.
		updateComponents();
	}
}
