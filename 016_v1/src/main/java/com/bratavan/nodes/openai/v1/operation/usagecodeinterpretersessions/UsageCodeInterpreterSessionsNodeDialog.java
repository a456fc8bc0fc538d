/*
 * Builds the single Options tab of a node dialog for code-interpreter session usage, one grid row
 * per setting, and moves values between its Swing widgets and a settings object. On open,
 * loadSettingsFrom fills the settings object from the stored node settings, pushes each value into
 * its widget, then syncs which inputs are enabled. On save, saveSettingsTo reads every widget into
 * the same settings object, validates it, and only then writes it out. Optional rows have a
 * checkbox, also toggled by clicking the row label, that enables or disables that row's input.
 */
package com.bratavan.nodes.openai.v1.operation.usagecodeinterpretersessions;

import com.bratavan.nodes.openai.v1.ArrayInput;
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

@SuppressWarnings("serial")
class UsageCodeInterpreterSessionsNodeDialog extends NodeDialogPane {

	/**
	 * One settings instance serves as a buffer in both directions; its values are overwritten on
	 * every load and every save.
	 */
	private final UsageCodeInterpreterSessionsNodeSettings nodeSettings = new UsageCodeInterpreterSessionsNodeSettings();

	/**
	 * All widget fields are assigned in createOptionsPanel, which the constructor runs, so they
	 * are set before any load or save call.
	 */
	private JSpinner startTime;
	private JSpinner endTime;
	private JCheckBox endTimeEnabled;
	private JComboBox<String> bucketWidth;
	private JCheckBox bucketWidthEnabled;
	private ArrayInput projectIds;
	private JCheckBox projectIdsEnabled;
	private ArrayInput groupBy;
	private JCheckBox groupByEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JTextField page;
	private JCheckBox pageEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	UsageCodeInterpreterSessionsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Uses a three-column grid: the label anchored east in column 0, an enable checkbox or an
	 * empty placeholder in column 1, and the input in column 2, which alone gets horizontal weight
	 * so it takes the spare width.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var startTimeLabel = new LabelButton("Start Time:");
		panel.add(startTimeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Start time has no enable toggle, so an empty label fills column 1 to keep the spinner in
		// column 2 like the other inputs.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// SpinnerNumberModel treats null minimum and maximum as unbounded; the step is 1, and the
		// initial value is the settings default.
		startTime = new JSpinner(
				new SpinnerNumberModel(UsageCodeInterpreterSessionsNodeSettings.START_TIME_DEFAULT_VALUE,
						UsageCodeInterpreterSessionsNodeSettings.START_TIME_MINIMUM_VALUE,
						UsageCodeInterpreterSessionsNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(startTime, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var endTimeLabel = new LabelButton("End Time:");
		panel.add(endTimeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		endTimeEnabled = new JCheckBox();
		endTimeEnabled.addActionListener(e -> updateComponents());
		// Calling setSelected from code does not fire the checkbox's ActionListener, so the
		// label's handler must call updateComponents itself after flipping the box.
		endTimeLabel.addActionListener(e -> {
			endTimeEnabled.setSelected(!endTimeEnabled.isSelected());
			updateComponents();
		});
		panel.add(endTimeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		endTime = new JSpinner(new SpinnerNumberModel(UsageCodeInterpreterSessionsNodeSettings.END_TIME_DEFAULT_VALUE,
				UsageCodeInterpreterSessionsNodeSettings.END_TIME_MINIMUM_VALUE,
				UsageCodeInterpreterSessionsNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(endTime, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var bucketWidthLabel = new LabelButton("Bucket Width:");
		panel.add(bucketWidthLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		bucketWidthEnabled = new JCheckBox();
		bucketWidthEnabled.addActionListener(e -> updateComponents());
		bucketWidthLabel.addActionListener(e -> {
			bucketWidthEnabled.setSelected(!bucketWidthEnabled.isSelected());
			updateComponents();
		});
		panel.add(bucketWidthEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		bucketWidth = new JComboBox<>(UsageCodeInterpreterSessionsNodeSettings.BUCKET_WIDTH_VALUES);
		panel.add(bucketWidth, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var projectIdsLabel = new LabelButton("Project Ids:");
		panel.add(projectIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		projectIdsEnabled = new JCheckBox();
		projectIdsEnabled.addActionListener(e -> updateComponents());
		projectIdsLabel.addActionListener(e -> {
			projectIdsEnabled.setSelected(!projectIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(projectIdsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Project ids are entered without a preset choice list, unlike groupBy below, which is
		// given GROUP_BY_VALUES.
		projectIds = new ArrayInput();
		panel.add(projectIds, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var groupByLabel = new LabelButton("Group By:");
		panel.add(groupByLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		groupByEnabled = new JCheckBox();
		groupByEnabled.addActionListener(e -> updateComponents());
		groupByLabel.addActionListener(e -> {
			groupByEnabled.setSelected(!groupByEnabled.isSelected());
			updateComponents();
		});
		panel.add(groupByEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		groupBy = new ArrayInput(UsageCodeInterpreterSessionsNodeSettings.GROUP_BY_VALUES);
		panel.add(groupBy, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var limitLabel = new LabelButton("Limit:");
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
		limit = new JSpinner(new SpinnerNumberModel(UsageCodeInterpreterSessionsNodeSettings.LIMIT_DEFAULT_VALUE,
				UsageCodeInterpreterSessionsNodeSettings.LIMIT_MINIMUM_VALUE,
				UsageCodeInterpreterSessionsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var pageLabel = new LabelButton("Page:");
		panel.add(pageLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageEnabled = new JCheckBox();
		pageEnabled.addActionListener(e -> updateComponents());
		pageLabel.addActionListener(e -> {
			pageEnabled.setSelected(!pageEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The argument is the preferred width in columns; with HORIZONTAL fill the field still
		// stretches to the cell.
		page = new JTextField(30);
		panel.add(page, c);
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
		// The combo box holds the mapper objects themselves, so loading must select the same
		// instance taken from MAPPERS; the renderer supplies how each one is shown.
		resultFormat = new JComboBox<>(UsageCodeInterpreterSessionsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Enabling is visual only: saveSettingsTo still reads and stores the values of disabled inputs
	 * alongside their flags.
	 */
	private void updateComponents() {
		endTime.setEnabled(endTimeEnabled.isSelected());
		bucketWidth.setEnabled(bucketWidthEnabled.isSelected());
		projectIds.setEnabled(projectIdsEnabled.isSelected());
		groupBy.setEnabled(groupByEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		page.setEnabled(pageEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.startTime((Integer) startTime.getValue());
		nodeSettings.endTime((Integer) endTime.getValue());
		nodeSettings.endTimeEnabled(endTimeEnabled.isSelected());
		nodeSettings.bucketWidth((String) bucketWidth.getSelectedItem());
		nodeSettings.bucketWidthEnabled(bucketWidthEnabled.isSelected());
		nodeSettings.projectIds(projectIds.getValues());
		nodeSettings.projectIdsEnabled(projectIdsEnabled.isSelected());
		nodeSettings.groupBy(groupBy.getValues());
		nodeSettings.groupByEnabled(groupByEnabled.isSelected());
		nodeSettings.limit((Integer) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.page(page.getText());
		nodeSettings.pageEnabled(pageEnabled.isSelected());
		// Only the mapper's identifier string is stored, not the object; loadSettingsFrom maps it
		// back through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		startTime.setValue(nodeSettings.startTime());
		endTime.setValue(nodeSettings.endTime());
		endTimeEnabled.setSelected(nodeSettings.endTimeEnabled());
		bucketWidth.setSelectedItem(nodeSettings.bucketWidth());
		bucketWidthEnabled.setSelected(nodeSettings.bucketWidthEnabled());
		projectIds.setValues(nodeSettings.projectIds());
		projectIdsEnabled.setSelected(nodeSettings.projectIdsEnabled());
		groupBy.setValues(nodeSettings.groupBy());
		groupByEnabled.setSelected(nodeSettings.groupByEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		// JTextField.setText(null) clears the field, so a null page loads as empty text and is
		// saved back as "" rather than null.
		page.setText(nodeSettings.page());
		pageEnabled.setSelected(nodeSettings.pageEnabled());
		// getResponseMapper returns an element of MAPPERS, the same objects the combo box holds,
		// so the selection matches; if the stored identifier matches no mapper, it throws
		// NoSuchElementException instead.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Required because the setSelected calls above fire no action events, so without this the
		// inputs would keep their enabled state from before the load.
		updateComponents();
	}
}
