/*
 * Swing dialog that edits the invite-listing options: an optional limit, an optional after value
 * and the result format. Each optional value gets a row in a three-column GridBagLayout, with a
 * clickable label, an on/off checkbox and an input field. loadSettingsFrom copies the stored
 * settings into the widgets and then syncs which fields are enabled. saveSettingsTo copies the
 * widget values back into the settings object, validates them and writes them out.
 */
package com.bratavan.nodes.openai.v1.operation.listinvites;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ListInvitesNodeDialog extends NodeDialogPane {

	/**
	 * Carries values between the widgets and the stored settings; the same instance is reused by
	 * every load and save, so it holds whatever was last loaded or saved.
	 */
	private final ListInvitesNodeSettings nodeSettings;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JTextField after;

	private JCheckBox afterEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	ListInvitesNodeDialog() {
		nodeSettings = new ListInvitesNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, and each new row resets gridx, weightx,
        // fill and anchor; a row that skips one of these inherits the previous cell's value.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox just as clicking the box does. It must also call
        // updateComponents itself, because setSelected fires no action event.
        limitLabel.addActionListener(e -> {
        		limitEnabled.setSelected(!limitEnabled.isSelected());
        		updateComponents();
        		});
        panel.add(limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded; each step
        // changes the value by 1.
        limit = new JSpinner(new SpinnerNumberModel(ListInvitesNodeSettings.LIMIT_DEFAULT_VALUE, ListInvitesNodeSettings.LIMIT_MINIMUM_VALUE, ListInvitesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton afterLabel = new LabelButton("After:");
        panel.add(afterLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        afterEnabled = new JCheckBox();
        afterEnabled.addActionListener(e -> updateComponents());
        afterLabel.addActionListener(e -> {
        		afterEnabled.setSelected(!afterEnabled.isSelected());
        		updateComponents();
        		});
        panel.add(afterEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        after = new JTextField(30);
        panel.add(after, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column, since the result format has no on/off switch,
        // so the combo box stays in the third column with the other inputs.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ListInvitesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Greys out an input whose checkbox is cleared. The value is still kept and saved; only the
	 * enabled flag decides whether the model sends it.
	 */
	private void updateComponents() {
		limit.setEnabled(limitEnabled.isSelected());
		after.setEnabled(afterEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.after(after.getText());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		// Stores the mapper's identifier rather than the mapper object; loadSettingsFrom turns it
		// back into a mapper through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so a failed check throws InvalidSettingsException and
		// nothing is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		after.setText(nodeSettings.after());
		afterEnabled.setSelected(nodeSettings.afterEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// This must run after the checkboxes are set, because setSelected does not trigger the
		// listeners that would enable or disable the fields.
		updateComponents();
	}

}
