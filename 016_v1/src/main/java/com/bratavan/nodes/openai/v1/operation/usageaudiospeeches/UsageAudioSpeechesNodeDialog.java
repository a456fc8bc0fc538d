/*
 * Builds the node's configuration tab as a three-column grid and moves values between its widgets
 * and a UsageAudioSpeechesNodeSettings buffer. Each row holds a clickable label, then an enabled
 * checkbox (a blank placeholder for rows that are always sent), then the value editor. The
 * constructor builds the widgets once. loadSettingsFrom fills them from the buffer and then syncs
 * which editors are enabled. saveSettingsTo copies every widget back into the buffer, validates it
 * and only then writes it out, so the buffer object is the state shared by both directions.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiospeeches;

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

/**
 * <code>NodeDialog</code> for the "UsageAudioSpeeches" Node.
 * Get audio speeches usage details for the organization.
 *
 */
class UsageAudioSpeechesNodeDialog extends NodeDialogPane {

	/**
	 * One settings instance, reused on every load and save, acts as the go-between for the widgets
	 * and the framework's NodeSettings objects.
	 */
	private final UsageAudioSpeechesNodeSettings nodeSettings;
	
	/**
	 * Start time has no enabled checkbox: it is always saved and always sent as a query parameter.
	 */
	private JSpinner startTime;

	private JSpinner endTime;
	/**
	 * Each checkbox decides whether its editor is enabled and is saved as that parameter's enabled
	 * flag; the editor's value is saved even while the box is cleared.
	 */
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
	 * Items are ResponseMapper objects, but only the selected mapper's identifier is stored in the
	 * settings.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
     * New pane for configuring the node.
     */
	UsageAudioSpeechesNodeDialog() {
		nodeSettings = new UsageAudioSpeechesNodeSettings();
	
		// The panel is built once here with default widget values; real values arrive only when
		// loadSettingsFrom runs.
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One GridBagConstraints object is mutated and reused for every cell, so each row must
		// reset gridx, weightx, fill and anchor itself; a missed reset carries the previous cell's
		// stretching or alignment into the next one.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
	
		// Column 0 holds right-aligned labels, column 1 the checkboxes and column 2 editors that
		// take all extra width (weightx 1, horizontal fill).
		c.gridy = 0;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var startTimeLabel = new LabelButton("Start Time:");
		panel.add(startTimeLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column because start time cannot be switched off.
		panel.add(new JLabel(""), c);
	
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The bounds and default come from the settings constants with a step of one, so the
		// spinner cannot be stepped past the range the settings define.
		this.startTime = new JSpinner(new SpinnerNumberModel(UsageAudioSpeechesNodeSettings.START_TIME_DEFAULT_VALUE, UsageAudioSpeechesNodeSettings.START_TIME_MINIMUM_VALUE, UsageAudioSpeechesNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(this.startTime, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var endTimeLabel = new LabelButton("End Time:");
		panel.add(endTimeLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.endTimeEnabled = new JCheckBox();
		// Ticking the box directly fires an action event, which refreshes which editors are
		// enabled.
		this.endTimeEnabled.addActionListener(e -> updateComponents());
		// A label click flips the checkbox in code, but setSelected fires no action event, so
		// updateComponents must be called here explicitly or the editor's enabled state would lag
		// behind the box.
		endTimeLabel.addActionListener(e -> {
			final var endTimeEnabled = this.endTimeEnabled;
			endTimeEnabled.setSelected(!endTimeEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.endTimeEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		this.endTime = new JSpinner(new SpinnerNumberModel(UsageAudioSpeechesNodeSettings.END_TIME_DEFAULT_VALUE, UsageAudioSpeechesNodeSettings.END_TIME_MINIMUM_VALUE, UsageAudioSpeechesNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(this.endTime, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var bucketWidthLabel = new LabelButton("Bucket Width:");
		panel.add(bucketWidthLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.bucketWidthEnabled = new JCheckBox();
		this.bucketWidthEnabled.addActionListener(e -> updateComponents());
		bucketWidthLabel.addActionListener(e -> {
			final var bucketWidthEnabled = this.bucketWidthEnabled;
			bucketWidthEnabled.setSelected(!bucketWidthEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.bucketWidthEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		// Choices are fixed to BUCKET_WIDTH_VALUES, and the selected String is saved as it is.
		this.bucketWidth = new JComboBox<String>(UsageAudioSpeechesNodeSettings.BUCKET_WIDTH_VALUES);
		panel.add(this.bucketWidth, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var projectIdsLabel = new LabelButton("Project Ids:");
		panel.add(projectIdsLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.projectIdsEnabled = new JCheckBox();
		this.projectIdsEnabled.addActionListener(e -> updateComponents());
		projectIdsLabel.addActionListener(e -> {
			final var projectIdsEnabled = this.projectIdsEnabled;
			projectIdsEnabled.setSelected(!projectIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.projectIdsEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		// Holds a list of strings, which is read with getValues and filled with setValues.
		this.projectIds = new ArrayInput();;
		panel.add(this.projectIds, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var userIdsLabel = new LabelButton("User Ids:");
		panel.add(userIdsLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.userIdsEnabled = new JCheckBox();
		this.userIdsEnabled.addActionListener(e -> updateComponents());
		userIdsLabel.addActionListener(e -> {
			final var userIdsEnabled = this.userIdsEnabled;
			userIdsEnabled.setSelected(!userIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.userIdsEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		this.userIds = new ArrayInput();;
		panel.add(this.userIds, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var apiKeyIdsLabel = new LabelButton("Api Key Ids:");
		panel.add(apiKeyIdsLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.apiKeyIdsEnabled = new JCheckBox();
		this.apiKeyIdsEnabled.addActionListener(e -> updateComponents());
		apiKeyIdsLabel.addActionListener(e -> {
			final var apiKeyIdsEnabled = this.apiKeyIdsEnabled;
			apiKeyIdsEnabled.setSelected(!apiKeyIdsEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.apiKeyIdsEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		this.apiKeyIds = new ArrayInput();;
		panel.add(this.apiKeyIds, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var modelsLabel = new LabelButton("Models:");
		panel.add(modelsLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.modelsEnabled = new JCheckBox();
		this.modelsEnabled.addActionListener(e -> updateComponents());
		modelsLabel.addActionListener(e -> {
			final var modelsEnabled = this.modelsEnabled;
			modelsEnabled.setSelected(!modelsEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.modelsEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		this.models = new ArrayInput();;
		panel.add(this.models, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var groupByLabel = new LabelButton("Group By:");
		panel.add(groupByLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.groupByEnabled = new JCheckBox();
		this.groupByEnabled.addActionListener(e -> updateComponents());
		groupByLabel.addActionListener(e -> {
			final var groupByEnabled = this.groupByEnabled;
			groupByEnabled.setSelected(!groupByEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.groupByEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		// Unlike the other list editors, this one is built with the GROUP_BY_VALUES choices.
		this.groupBy = new ArrayInput(UsageAudioSpeechesNodeSettings.GROUP_BY_VALUES);;
		panel.add(this.groupBy, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.limitEnabled = new JCheckBox();
		this.limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			final var limitEnabled = this.limitEnabled;
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.limitEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		this.limit = new JSpinner(new SpinnerNumberModel(UsageAudioSpeechesNodeSettings.LIMIT_DEFAULT_VALUE, UsageAudioSpeechesNodeSettings.LIMIT_MINIMUM_VALUE, UsageAudioSpeechesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(this.limit, c);	
	
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var pageLabel = new LabelButton("Page:");
		panel.add(pageLabel, c);
	
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.pageEnabled = new JCheckBox();
		this.pageEnabled.addActionListener(e -> updateComponents());
		pageLabel.addActionListener(e -> {
			final var pageEnabled = this.pageEnabled;
			pageEnabled.setSelected(!pageEnabled.isSelected());
			updateComponents();
		});
		panel.add(this.pageEnabled, c);
	
		c.gridx++;
		c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
		// Free text with no format check in the dialog; the page text is saved exactly as typed.
		this.page = new JTextField(30);
		panel.add(this.page, c);	
	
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
		this.resultFormat = new JComboBox<ResponseMapper>(UsageAudioSpeechesNodeSettings.MAPPERS);
		// A custom renderer is needed because the items are ResponseMapper objects rather than
		// strings.
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);	
	
		c.gridy++;
	
		return panel;
	}
	
	/**
	 * Enables each optional editor exactly when its checkbox is ticked; start time and result
	 * format have no checkbox and stay enabled. It runs after every toggle and at the end of
	 * loading.
	 */
	private void updateComponents() {
		this.endTime.setEnabled(this.endTimeEnabled.isSelected());
		this.bucketWidth.setEnabled(this.bucketWidthEnabled.isSelected());
		this.projectIds.setEnabled(this.projectIdsEnabled.isSelected());
		this.userIds.setEnabled(this.userIdsEnabled.isSelected());
		this.apiKeyIds.setEnabled(this.apiKeyIdsEnabled.isSelected());
		this.models.setEnabled(this.modelsEnabled.isSelected());
		this.groupBy.setEnabled(this.groupByEnabled.isSelected());
		this.limit.setEnabled(this.limitEnabled.isSelected());
		this.page.setEnabled(this.pageEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// All values are copied whether or not their checkbox is ticked, together with the flags,
		// so switching a parameter off and on again keeps its last value.
		this.nodeSettings.startTime((int) this.startTime.getValue());

		this.nodeSettings.endTime((int) this.endTime.getValue());
		this.nodeSettings.endTimeEnabled(this.endTimeEnabled.isSelected());

		this.nodeSettings.bucketWidth((String) this.bucketWidth.getSelectedItem());
		this.nodeSettings.bucketWidthEnabled(this.bucketWidthEnabled.isSelected());

		this.nodeSettings.projectIds(this.projectIds.getValues());
		this.nodeSettings.projectIdsEnabled(this.projectIdsEnabled.isSelected());

		this.nodeSettings.userIds(this.userIds.getValues());
		this.nodeSettings.userIdsEnabled(this.userIdsEnabled.isSelected());

		this.nodeSettings.apiKeyIds(this.apiKeyIds.getValues());
		this.nodeSettings.apiKeyIdsEnabled(this.apiKeyIdsEnabled.isSelected());

		this.nodeSettings.models(this.models.getValues());
		this.nodeSettings.modelsEnabled(this.modelsEnabled.isSelected());

		this.nodeSettings.groupBy(this.groupBy.getValues());
		this.nodeSettings.groupByEnabled(this.groupByEnabled.isSelected());

		this.nodeSettings.limit((int) this.limit.getValue());
		this.nodeSettings.limitEnabled(this.limitEnabled.isSelected());

		this.nodeSettings.page(this.page.getText());
		this.nodeSettings.pageEnabled(this.pageEnabled.isSelected());

		// If the combo box has no selection, getSelectedItem returns null and the identifier call
		// throws.
		this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());

		// let the settings validate themselves
		this.nodeSettings.validateSettings();
	
		// This line is reached only when validation did not throw, so an invalid dialog state
		// never reaches the framework settings.
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		// load the settings without validation
		this.nodeSettings.loadSettingsFrom(settings);

		// The widgets are filled from the buffer's getters, so defaults the buffer applies during
		// loading show up here.
		this.startTime.setValue(this.nodeSettings.startTime());

		this.endTime.setValue(this.nodeSettings.endTime());
		this.endTimeEnabled.setSelected(this.nodeSettings.endTimeEnabled());

		// For a non-editable combo box, a stored value that is not in BUCKET_WIDTH_VALUES leaves
		// the current selection unchanged.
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

		// The stored identifier is turned back into a mapper by the settings, and Swing selects it
		// only if it equals one of the MAPPERS entries.
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		// Needed because setSelected on the checkboxes above fires no action events; without it
		// the editors would keep their enabled state from before loading.
		updateComponents();
	}

}
