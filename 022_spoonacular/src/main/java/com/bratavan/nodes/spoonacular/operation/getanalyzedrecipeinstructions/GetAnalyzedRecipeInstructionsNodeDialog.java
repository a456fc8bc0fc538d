/*
 * Builds the node's Swing options tab and moves values between its widgets and a settings object.
 * Each row is a three-column grid: a label button, an optional enable checkbox, then the value
 * editor. Loading copies the settings into the widgets and then calls updateComponents, so the
 * step-breakdown value box is only editable while its enable box is ticked. Saving copies the
 * widgets back, validates, and only then writes to the node settings.
 */
package com.bratavan.nodes.spoonacular.operation.getanalyzedrecipeinstructions;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetAnalyzedRecipeInstructionsNodeDialog extends NodeDialogPane {

	/**
	 * Private staging copy used only to carry values between the widgets and NodeSettings; it is
	 * separate from the model's own instance.
	 */
	private final GetAnalyzedRecipeInstructionsNodeSettings nodeSettings = new GetAnalyzedRecipeInstructionsNodeSettings();

	private JSpinner id;

	private JCheckBox stepBreakdown;

	/**
	 * Decides whether the stepBreakdown query parameter is sent at all, while stepBreakdown holds
	 * the value to send.
	 */
	private JCheckBox stepBreakdownEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	GetAnalyzedRecipeInstructionsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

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
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the middle column, so the spinner lines up with editors in rows
		// that have an enable checkbox.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum are null, which SpinnerNumberModel treats as no bound, so any
		// int can be entered in steps of 1.
		id = new JSpinner(new SpinnerNumberModel(GetAnalyzedRecipeInstructionsNodeSettings.ID_DEFAULT_VALUE,
				GetAnalyzedRecipeInstructionsNodeSettings.ID_MINIMUM_VALUE,
				GetAnalyzedRecipeInstructionsNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(id, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton stepBreakdownLabel = new LabelButton("Step Breakdown:");
		panel.add(stepBreakdownLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		stepBreakdownEnabled = new JCheckBox();
		stepBreakdownEnabled.addActionListener(e -> updateComponents());
		// setSelected fires no action event, so clicking the label flips the box and then calls
		// updateComponents itself.
		stepBreakdownLabel.addActionListener(e -> {
			stepBreakdownEnabled.setSelected(!stepBreakdownEnabled.isSelected());
			updateComponents();
		});
		panel.add(stepBreakdownEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		stepBreakdown = new JCheckBox("true");
		panel.add(stepBreakdown, c);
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
		// MAPPERS has a single entry, so the combo offers exactly one choice.
		resultFormat = new JComboBox<>(GetAnalyzedRecipeInstructionsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;


		return panel;
	}

	/**
	 * The only dependency between widgets: the value box is greyed out whenever its enable box is
	 * cleared.
	 */
	private void updateComponents() {
		stepBreakdown.setEnabled(stepBreakdownEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// The cast holds because the spinner model was built from Integer values.
		nodeSettings.id((Integer)this.id.getValue());
		nodeSettings.stepBreakdown(this.stepBreakdown.isSelected());
		nodeSettings.stepBreakdownEnabled(this.stepBreakdownEnabled.isSelected());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
		// Validating first means an invalid result format raises InvalidSettingsException before
		// anything is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setValue(nodeSettings.id());
		stepBreakdown.setSelected(nodeSettings.stepBreakdown());
		stepBreakdownEnabled.setSelected(nodeSettings.stepBreakdownEnabled());
		// Resolves the stored identifier back to a MAPPERS entry; getResponseMapper throws if no
		// entry matches.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs after every widget is filled, so the enabled state reflects the loaded toggle
		// rather than the previous one.
		updateComponents();
	}
}
