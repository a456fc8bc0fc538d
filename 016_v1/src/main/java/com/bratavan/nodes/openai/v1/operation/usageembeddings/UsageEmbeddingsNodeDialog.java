/*
 * Builds the node's single Options tab and moves values between its widgets and a
 * UsageEmbeddingsNodeSettings buffer. Each row holds a label, an optional enable checkbox and an
 * editor, and ticking the checkbox or clicking the label reruns updateComponents so the editor's
 * enabled state follows the box. loadSettingsFrom reads stored settings into the buffer and then
 * into the widgets, while saveSettingsTo copies the widgets back, validates and only then writes.
 * The widget fields are assigned while the constructor builds the panel, so both methods rely on
 * that having happened first.
 */
package com.bratavan.nodes.openai.v1.operation.usageembeddings;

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

class UsageEmbeddingsNodeDialog extends NodeDialogPane {

	/**
	 * Buffer between the widgets and the settings store. Every value passes through it in both
	 * directions, including those behind an unticked checkbox, so a disabled editor keeps its last
	 * value across a save and reload.
	 */
	private final UsageEmbeddingsNodeSettings nodeSettings = new UsageEmbeddingsNodeSettings();

	/**
	 * Start time and result format have no enable checkbox, so they are always editable and always
	 * saved as set.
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
	 * Holds ResponseMapper objects rather than strings, and only the chosen mapper's identifier is
	 * saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	UsageEmbeddingsNodeDialog() {

		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One GridBagConstraints object is reused for every cell. GridBagLayout copies the
		// constraints on each add, so later changes don't move cells already placed, but each row
		// must reset gridx, weightx, fill and anchor because the previous row leaves them set for
		// an editor.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Column 0 holds the label, right-aligned and taking no spare width, so every label sits
		// flush against the checkbox column.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton startTimeLabel = new LabelButton("Start Time:");
		panel.add(startTimeLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder in the checkbox column for a row that cannot be switched off, so this
		// row keeps the same three cells as the others.
		panel.add(new JLabel(""), c);

		c.gridx++;
		// weightx 1 gives the editor column all spare width when the dialog grows, and HORIZONTAL
		// fill stretches the editor across it.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		// Spinner bounded by the settings' minimum and maximum, stepping by 1.
		startTime = new JSpinner(new SpinnerNumberModel(UsageEmbeddingsNodeSettings.START_TIME_DEFAULT_VALUE, UsageEmbeddingsNodeSettings.START_TIME_MINIMUM_VALUE, UsageEmbeddingsNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(startTime, c);


		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton endTimeLabel = new LabelButton("End Time:");
		panel.add(endTimeLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		endTimeEnabled = new JCheckBox();
		// Clicking the checkbox fires an action event, which re-evaluates the enabled state of
		// every optional editor.
		endTimeEnabled.addActionListener(e -> updateComponents());
		// setSelected fires no action event, so the label handler toggles the box itself and then
		// calls updateComponents explicitly. Without that call the editor would stay in its old
		// state.
		endTimeLabel.addActionListener(e -> {
			endTimeEnabled.setSelected(!endTimeEnabled.isSelected());
			updateComponents();
		});
		panel.add(endTimeEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		endTime = new JSpinner(new SpinnerNumberModel(UsageEmbeddingsNodeSettings.END_TIME_DEFAULT_VALUE, UsageEmbeddingsNodeSettings.END_TIME_MINIMUM_VALUE, UsageEmbeddingsNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(endTime, c);


		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton bucketWidthLabel = new LabelButton("Bucket Width:");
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

		// Offers only the fixed BUCKET_WIDTH_VALUES, since the combo is not editable and accepts
		// no free text.
		bucketWidth = new JComboBox<>(UsageEmbeddingsNodeSettings.BUCKET_WIDTH_VALUES);
		panel.add(bucketWidth, c);


		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton projectIdsLabel = new LabelButton("Project Ids:");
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

		projectIds = new ArrayInput();
		panel.add(projectIds, c);


		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton userIdsLabel = new LabelButton("User Ids:");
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

		final LabelButton apiKeyIdsLabel = new LabelButton("Api Key Ids:");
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

		final LabelButton modelsLabel = new LabelButton("Models:");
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

		final LabelButton groupByLabel = new LabelButton("Group By:");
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

		// Unlike the other list inputs, this one is given GROUP_BY_VALUES at construction.
		groupBy = new ArrayInput(UsageEmbeddingsNodeSettings.GROUP_BY_VALUES);
		panel.add(groupBy, c);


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

		limit = new JSpinner(new SpinnerNumberModel(UsageEmbeddingsNodeSettings.LIMIT_DEFAULT_VALUE, UsageEmbeddingsNodeSettings.LIMIT_MINIMUM_VALUE, UsageEmbeddingsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);


		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton pageLabel = new LabelButton("Page:");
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

		// Plain text field 30 columns wide, and the dialog hands its text to the settings
		// unchanged.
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

		resultFormat = new JComboBox<>(UsageEmbeddingsNodeSettings.MAPPERS);
		// The renderer from ResponseMapper decides how each mapper appears in the drop-down list.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	/**
	 * Enables each optional editor exactly when its checkbox is ticked, leaving start time and
	 * result format untouched. Only the enabled state changes here, never a value, so unticking
	 * and ticking again restores the editor with its content intact.
	 */
	private void updateComponents() {

		endTime.setEnabled(endTimeEnabled.isSelected());
		bucketWidth.setEnabled(bucketWidthEnabled.isSelected());
		projectIds.setEnabled(projectIdsEnabled.isSelected());
		userIds.setEnabled(userIdsEnabled.isSelected());
		apiKeyIds.setEnabled(apiKeyIdsEnabled.isSelected());
		models.setEnabled(modelsEnabled.isSelected());
		groupBy.setEnabled(groupByEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		page.setEnabled(pageEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		// The (int) casts unbox the spinner's value, so they rely on the model holding Integer
		// values; any other Number type would throw ClassCastException here.
		nodeSettings.startTime((int) startTime.getValue());
		nodeSettings.endTime((int) endTime.getValue());
		nodeSettings.endTimeEnabled(endTimeEnabled.isSelected());
		nodeSettings.bucketWidth((String) bucketWidth.getSelectedItem());
		nodeSettings.bucketWidthEnabled(bucketWidthEnabled.isSelected());
		// List values are copied even when their checkbox is unticked, which keeps them available
		// for a later re-enable.
		nodeSettings.projectIds(projectIds.getValues());
		nodeSettings.projectIdsEnabled(projectIdsEnabled.isSelected());
		nodeSettings.userIds(userIds.getValues());
		nodeSettings.userIdsEnabled(userIdsEnabled.isSelected());
		nodeSettings.apiKeyIds(apiKeyIds.getValues());
		nodeSettings.apiKeyIdsEnabled(apiKeyIdsEnabled.isSelected());
		nodeSettings.models(models.getValues());
		nodeSettings.modelsEnabled(modelsEnabled.isSelected());
		nodeSettings.groupBy(groupBy.getValues());
		nodeSettings.groupByEnabled(groupByEnabled.isSelected());
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.page(page.getText());
		nodeSettings.pageEnabled(pageEnabled.isSelected());


		// Stores the mapper's identifier rather than the object, and loadSettingsFrom turns it
		// back into a mapper through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so if it throws InvalidSettingsException the
		// settings store is left untouched. The buffer, however, already holds the new values.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

		// The buffer is filled first because every widget assignment below reads from it.
		nodeSettings.loadSettingsFrom(settings);

		startTime.setValue(nodeSettings.startTime());
		endTime.setValue(nodeSettings.endTime());
		endTimeEnabled.setSelected(nodeSettings.endTimeEnabled());
		// setSelectedItem on a non-editable combo only selects an item that matches an entry of
		// its list by equals, so an unknown stored value leaves the previous selection in place.
		// The same holds for resultFormat below with the mapper from getResponseMapper.
		bucketWidth.setSelectedItem(nodeSettings.bucketWidth());
		bucketWidthEnabled.setSelected(nodeSettings.bucketWidthEnabled());
		projectIds.setValues(nodeSettings.projectIds());
		projectIdsEnabled.setSelected(nodeSettings.projectIdsEnabled());
		userIds.setValues(nodeSettings.userIds());
		userIdsEnabled.setSelected(nodeSettings.userIdsEnabled());
		apiKeyIds.setValues(nodeSettings.apiKeyIds());
		apiKeyIdsEnabled.setSelected(nodeSettings.apiKeyIdsEnabled());
		models.setValues(nodeSettings.models());
		modelsEnabled.setSelected(nodeSettings.modelsEnabled());
		groupBy.setValues(nodeSettings.groupBy());
		groupByEnabled.setSelected(nodeSettings.groupByEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		page.setText(nodeSettings.page());
		pageEnabled.setSelected(nodeSettings.pageEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// The checkbox states were set programmatically, which fires no action events, so the
		// editors' enabled states must be synced here once.
		updateComponents();
	}
}
