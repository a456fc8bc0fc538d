/*
 * Builds the Swing options tab for the fine-tuning events node and moves values between its
 * widgets and a ListFineTuningEventsNodeSettings instance. loadSettingsFrom reads stored settings
 * into that instance, copies them into the widgets, then calls updateComponents. saveSettingsTo
 * goes the other way: it copies widget values in, validates them, and only then writes. The
 * optional parameters, after and limit, each pair an input with a checkbox, and the input is
 * enabled only while its checkbox is ticked.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningevents;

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

class ListFineTuningEventsNodeDialog extends NodeDialogPane {

	/** Stores the node settings model. */
	private final ListFineTuningEventsNodeSettings nodeSettings = //
			new ListFineTuningEventsNodeSettings();

	/** Holds the user interface components. */
	private JTextField fineTuningJobId; //
	/**
	 * Each optional input has a matching checkbox, and updateComponents keeps each input's enabled
	 * state in step with its box.
	 */
	private JTextField after; //
	private JCheckBox afterEnabled; //
	private JSpinner limit; //
	private JCheckBox limitEnabled; //
	private JComboBox<ResponseMapper> resultFormat; //

	ListFineTuningEventsNodeDialog() {
		this.addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays the widgets out in three GridBagLayout columns: a right-aligned label, then a checkbox
	 * or an empty placeholder label so the columns line up, then a field that takes all extra
	 * width. Each row resets gridx, weightx, fill and anchor because the one GridBagConstraints
	 * object is reused for every add.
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
		final LabelButton fineTuningJobIdLabel = new LabelButton("Fine Tuning Job Id:");
		panel.add(fineTuningJobIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fineTuningJobId = new JTextField(30);
		panel.add(fineTuningJobId, c);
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
		// Clicking the label toggles the checkbox. updateComponents is called here as well because
		// setSelected does not fire the checkbox's own action listener.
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
		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner takes its start value and bounds from the settings class and uses a step of
		// 1, so its value is an Integer, which saveSettingsTo relies on when it casts.
		limit = new JSpinner(new SpinnerNumberModel( //
				ListFineTuningEventsNodeSettings.LIMIT_DEFAULT_VALUE, //
				ListFineTuningEventsNodeSettings.LIMIT_MINIMUM_VALUE, //
				ListFineTuningEventsNodeSettings.LIMIT_MAXIMUM_VALUE, //
				Integer.valueOf(1)));
		panel.add(limit, c);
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
		// The combo box holds the mapper objects themselves, and the renderer decides how each one
		// is shown.
		resultFormat = new JComboBox<>(ListFineTuningEventsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Runs after each checkbox change and after loading, since setting a checkbox from code fires
	 * no action event.
	 */
	private void updateComponents() {
		after.setEnabled(afterEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}

	/**
	 * Text is stored even when its checkbox is off. validateSettings runs before anything is
	 * written, so an invalid value raises InvalidSettingsException and nothing reaches the passed
	 * settings.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fineTuningJobId(fineTuningJobId.getText());
		nodeSettings.after(after.getText());
		nodeSettings.afterEnabled(afterEnabled.isSelected());
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Loads into nodeSettings first, then pushes each value into its widget; the result format is
	 * selected through the mapper resolved from the stored identifier. updateComponents runs last
	 * so enabled states match the restored checkboxes.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, //
			final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fineTuningJobId.setText(nodeSettings.fineTuningJobId());
		after.setText(nodeSettings.after());
		afterEnabled.setSelected(nodeSettings.afterEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
