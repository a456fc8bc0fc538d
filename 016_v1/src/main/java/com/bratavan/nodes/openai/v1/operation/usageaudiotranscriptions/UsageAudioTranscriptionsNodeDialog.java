/*
 * Builds the options dialog for a node that queries audio transcription usage, and moves values
 * between its Swing widgets and a settings object. createOptionsPanel lays out one three-column
 * row per parameter: a clickable label, an enable checkbox or a blank placeholder, and the input
 * widget. Every checkbox and label action runs updateComponents, which enables each optional
 * widget only while its checkbox is ticked. loadSettingsFrom fills the widgets from the settings
 * and then calls updateComponents, while saveSettingsTo copies the widget values back, validates
 * them and writes them out.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiotranscriptions;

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

class UsageAudioTranscriptionsNodeDialog extends NodeDialogPane {

	/**
	 * Go-between for both loadSettingsFrom and saveSettingsTo: it is filled from the framework's
	 * settings on load and from the widgets on save, and the dialog keeps no other copy of the
	 * values.
	 */
	private final UsageAudioTranscriptionsNodeSettings nodeSettings = new UsageAudioTranscriptionsNodeSettings();

	/**
	 * Start time has no enable checkbox, so it is always saved as a plain value and stays
	 * editable.
	 */
	private JSpinner startTime;
	private JSpinner endTime;
	private JCheckBox endTimeEnabled;
	private JComboBox<String> bucketWidth;
	private JCheckBox bucketWidthEnabled;
	private ArrayInput projectIds;
	private JCheckBox projectIdsEnabled;
	private ArrayInput userIds;
	private JCheckBox userIdsEnabled;
	private ArrayInput apiKeyIds;
	private JCheckBox apiKeyIdsEnabled;
	private ArrayInput models;
	private JCheckBox modelsEnabled;
	private ArrayInput groupBy;
	private JCheckBox groupByEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JTextField page;
	private JCheckBox pageEnabled;
	/**
	 * Has no enable checkbox, so a response mapper is always selected and saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * All widgets are created here, before any load, so loadSettingsFrom and updateComponents can
	 * rely on every field being set.
	 */
	UsageAudioTranscriptionsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * The constraints object c is shared and mutated row by row. gridy moves down one row per
	 * parameter, and gridx walks columns 0 to 2. weightx and fill are reset to 0 and NONE for the
	 * label and checkbox columns, so only column 2 stretches horizontally. Each block must reset
	 * all of these, because values left over from the previous widget would otherwise carry into
	 * the next row.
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

		var startTimeLabel = new LabelButton("Start Time:");
		panel.add(startTimeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder fills the checkbox column, so the spinner still lands in column 2 and
		// lines up with the optional rows below.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Starting value and bounds come from the settings class, with a step of 1, so the arrows
		// cannot move the value past the minimum or maximum.
		startTime = new JSpinner(new SpinnerNumberModel(UsageAudioTranscriptionsNodeSettings.START_TIME_DEFAULT_VALUE,
				UsageAudioTranscriptionsNodeSettings.START_TIME_MINIMUM_VALUE,
				UsageAudioTranscriptionsNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(startTime, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var endTimeLabel = new LabelButton("End Time:");
		panel.add(endTimeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		endTimeEnabled = new JCheckBox();
		// Clicking the checkbox itself only needs a refresh, because Swing has already flipped its
		// state.
		endTimeEnabled.addActionListener(e -> updateComponents());
		// The label acts as a larger click target. It flips the checkbox by hand and then
		// refreshes, because setSelected fires no action event and would not reach the listener
		// above.
		endTimeLabel.addActionListener(e -> {
			endTimeEnabled.setSelected(!endTimeEnabled.isSelected());
			updateComponents();
		});
		panel.add(endTimeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		endTime = new JSpinner(new SpinnerNumberModel(UsageAudioTranscriptionsNodeSettings.END_TIME_DEFAULT_VALUE,
				UsageAudioTranscriptionsNodeSettings.END_TIME_MINIMUM_VALUE,
				UsageAudioTranscriptionsNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(endTime, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var bucketWidthLabel = new LabelButton("Bucket Width:");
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
		// Choices are the fixed list from the settings class, and the combo box is not editable,
		// so only those strings can be picked.
		bucketWidth = new JComboBox<String>(UsageAudioTranscriptionsNodeSettings.BUCKET_WIDTH_VALUES);
		panel.add(bucketWidth, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var projectIdsLabel = new LabelButton("Project Ids:");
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
		// Holds the identifiers entered by the user; the model sends each one as its own
		// project_ids parameter.
		projectIds = new ArrayInput();
		panel.add(projectIds, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var userIdsLabel = new LabelButton("User Ids:");
		panel.add(userIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		userIdsEnabled = new JCheckBox();
		userIdsEnabled.addActionListener(e -> updateComponents());
		userIdsLabel.addActionListener(e -> {
			userIdsEnabled.setSelected(!userIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(userIdsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		userIds = new ArrayInput();
		panel.add(userIds, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var apiKeyIdsLabel = new LabelButton("Api Key Ids:");
		panel.add(apiKeyIdsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		apiKeyIdsEnabled = new JCheckBox();
		apiKeyIdsEnabled.addActionListener(e -> updateComponents());
		apiKeyIdsLabel.addActionListener(e -> {
			apiKeyIdsEnabled.setSelected(!apiKeyIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(apiKeyIdsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		apiKeyIds = new ArrayInput();
		panel.add(apiKeyIds, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var modelsLabel = new LabelButton("Models:");
		panel.add(modelsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		modelsEnabled = new JCheckBox();
		modelsEnabled.addActionListener(e -> updateComponents());
		modelsLabel.addActionListener(e -> {
			modelsEnabled.setSelected(!modelsEnabled.isSelected());
			updateComponents();
		});
		panel.add(modelsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		models = new ArrayInput();
		panel.add(models, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var groupByLabel = new LabelButton("Group By:");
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
		// Unlike the other list inputs, group by is built with the allowed values from the
		// settings class.
		groupBy = new ArrayInput(UsageAudioTranscriptionsNodeSettings.GROUP_BY_VALUES);
		panel.add(groupBy, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var limitLabel = new LabelButton("Limit:");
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
		limit = new JSpinner(new SpinnerNumberModel(UsageAudioTranscriptionsNodeSettings.LIMIT_DEFAULT_VALUE,
				UsageAudioTranscriptionsNodeSettings.LIMIT_MINIMUM_VALUE,
				UsageAudioTranscriptionsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var pageLabel = new LabelButton("Page:");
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
		// Page is free text, with no format check in the dialog, and is saved exactly as typed.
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
		// Result format is required, so it gets a placeholder instead of a checkbox to keep the
		// columns aligned.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(UsageAudioTranscriptionsNodeSettings.MAPPERS);
		// The renderer from ResponseMapper controls how each mapper appears in the list, replacing
		// the default toString display.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Enables each optional widget according to its checkbox; start time and result format are
	 * never touched, so they stay enabled. Disabled widgets keep their values, and saveSettingsTo
	 * still stores them, so unticking a box and ticking it again brings back the earlier input.
	 */
	private void updateComponents() {
		endTime.setEnabled(this.endTimeEnabled.isSelected());
		bucketWidth.setEnabled(this.bucketWidthEnabled.isSelected());
		projectIds.setEnabled(this.projectIdsEnabled.isSelected());
		userIds.setEnabled(this.userIdsEnabled.isSelected());
		apiKeyIds.setEnabled(this.apiKeyIdsEnabled.isSelected());
		models.setEnabled(this.modelsEnabled.isSelected());
		groupBy.setEnabled(this.groupByEnabled.isSelected());
		limit.setEnabled(this.limitEnabled.isSelected());
		page.setEnabled(this.pageEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Every value is copied whatever its checkbox state, so the enabled flag alone decides
		// later whether the parameter is sent.
		nodeSettings.startTime((Integer) this.startTime.getValue());
		nodeSettings.endTime((Integer) this.endTime.getValue());
		nodeSettings.endTimeEnabled(this.endTimeEnabled.isSelected());
		nodeSettings.bucketWidth((String) this.bucketWidth.getSelectedItem());
		nodeSettings.bucketWidthEnabled(this.bucketWidthEnabled.isSelected());
		nodeSettings.projectIds(this.projectIds.getValues());
		nodeSettings.projectIdsEnabled(this.projectIdsEnabled.isSelected());
		nodeSettings.userIds(this.userIds.getValues());
		nodeSettings.userIdsEnabled(this.userIdsEnabled.isSelected());
		nodeSettings.apiKeyIds(this.apiKeyIds.getValues());
		nodeSettings.apiKeyIdsEnabled(this.apiKeyIdsEnabled.isSelected());
		nodeSettings.models(this.models.getValues());
		nodeSettings.modelsEnabled(this.modelsEnabled.isSelected());
		nodeSettings.groupBy(this.groupBy.getValues());
		nodeSettings.groupByEnabled(this.groupByEnabled.isSelected());
		nodeSettings.limit((Integer) this.limit.getValue());
		nodeSettings.limitEnabled(this.limitEnabled.isSelected());
		nodeSettings.page(this.page.getText());
		nodeSettings.pageEnabled(this.pageEnabled.isSelected());
		// Only the mapper's identifier is stored; loadSettingsFrom turns it back into a mapper
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an invalid combination throws
		// InvalidSettingsException and saveSettingsTo is never reached.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// The framework's settings go into the holder first, and the widgets are then set from the
		// holder's getters.
		this.nodeSettings.loadSettingsFrom(settings);
		this.startTime.setValue(this.nodeSettings.startTime());
		this.endTime.setValue(this.nodeSettings.endTime());
		this.endTimeEnabled.setSelected(this.nodeSettings.endTimeEnabled());
		this.bucketWidth.setSelectedItem(this.nodeSettings.bucketWidth());
		this.bucketWidthEnabled.setSelected(this.nodeSettings.bucketWidthEnabled());
		this.projectIds.setValues(this.nodeSettings.projectIds());
		this.projectIdsEnabled.setSelected(this.nodeSettings.projectIdsEnabled());
		this.userIds.setValues(this.nodeSettings.userIds());
		this.userIdsEnabled.setSelected(this.nodeSettings.userIdsEnabled());
		this.apiKeyIds.setValues(this.nodeSettings.apiKeyIds());
		this.apiKeyIdsEnabled.setSelected(this.nodeSettings.apiKeyIdsEnabled());
		this.models.setValues(this.nodeSettings.models());
		this.modelsEnabled.setSelected(this.nodeSettings.modelsEnabled());
		this.groupBy.setValues(this.nodeSettings.groupBy());
		this.groupByEnabled.setSelected(this.nodeSettings.groupByEnabled());
		this.limit.setValue(this.nodeSettings.limit());
		this.limitEnabled.setSelected(this.nodeSettings.limitEnabled());
		this.page.setText(this.nodeSettings.page());
		this.pageEnabled.setSelected(this.nodeSettings.pageEnabled());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		// Required because setSelected on the checkboxes fires no action events; without this call
		// the enabled states of the widgets would not match the loaded flags.
		updateComponents();
	}

}
