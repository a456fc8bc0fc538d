/*
 * Builds the settings dialog for a GET request that fetches one replay of one organization, and
 * moves values between its widgets and a private RetrieveAReplayInstanceNodeSettings object. The
 * constructor builds a single "Options" tab once. loadSettingsFrom fills that settings object
 * first, then copies it into the widgets, and ends with updateComponents. saveSettingsTo runs the
 * other way: it copies every widget into the settings object, validates it, and writes it out.
 * Each optional parameter is a row with a checkbox. The checkbox enables the input and is also
 * saved as that parameter's "enabled" flag, and clicking the row's label toggles the checkbox.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveareplayinstance;

import com.bratavan.nodes.sentry.v0.ArrayInput;
import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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
 * Only the organization, replay id and result format rows have no checkbox, so those inputs are
 * always enabled.
 */
class RetrieveAReplayInstanceNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy of the settings, used only inside this dialog. The node model keeps its own
	 * instance and only sees these values after they are written out by saveSettingsTo.
	 */
	private final RetrieveAReplayInstanceNodeSettings nodeSettings;
	/**
	 * Required path values with no enable checkbox. They are saved as typed, even when empty, and
	 * validateSettings decides whether that is acceptable.
	 */
	private JTextField organizationIdOrSlug;
	private JTextField replayId;
	private JTextField statsPeriod;
	/**
	 * Each "...Enabled" checkbox below belongs to the input declared just before it.
	 * updateComponents reads its state to enable that input, and saveSettingsTo stores it as the
	 * flag that decides whether the request includes the parameter.
	 */
	private JCheckBox statsPeriodEnabled;
	private JTextField start;
	private JCheckBox startEnabled;
	private JTextField end;
	private JCheckBox endEnabled;
	/**
	 * Multi-value input whose values are read with getValues and written with setValues as a
	 * string array.
	 */
	private ArrayInput field;
	private JCheckBox fieldEnabled;
	private ArrayInput project;
	private JCheckBox projectEnabled;
	private JTextField environment;
	private JCheckBox environmentEnabled;
	private JTextField sort;
	private JCheckBox sortEnabled;
	private JTextField query;
	private JCheckBox queryEnabled;
	private JSpinner perPage;
	private JCheckBox perPageEnabled;
	private JTextField cursor;
	private JCheckBox cursorEnabled;
	/**
	 * Offers the ResponseMapper objects from the settings class. Only the selected mapper's
	 * identifier is persisted.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The panel is built here, so every widget already exists before the framework calls
	 * loadSettingsFrom.
	 */
	RetrieveAReplayInstanceNodeDialog() {
		this.nodeSettings = new RetrieveAReplayInstanceNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays the grid out as three columns per row: the label at x=0 anchored east, a checkbox or
	 * blank placeholder at x=1, and the input at x=2. The input is the only cell with weightx 1,
	 * so it takes all extra width. One GridBagConstraints is reused for every cell, so each row
	 * starts by resetting gridx, weightx, fill and anchor. Without that reset, a label would
	 * inherit fill HORIZONTAL and weightx 1 from the previous row's input.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills column 1 on rows without a checkbox, so those inputs line up with
		// the optional rows' inputs.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton replayIdLabel = new LabelButton("Replay Id:");
		panel.add(replayIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		replayId = new JTextField(30);
		panel.add(replayId, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
		panel.add(statsPeriodLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		statsPeriodEnabled = new JCheckBox();
		// Toggles the input directly when the checkbox itself is clicked.
		statsPeriodEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox in code. setSelected does not fire
		// ActionListeners, so updateComponents must be called here explicitly, or the input's
		// enabled state would fall out of step with the checkbox.
		statsPeriodLabel.addActionListener(e -> {
			statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
			updateComponents();
		});
		panel.add(statsPeriodEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		statsPeriod = new JTextField(30);
		panel.add(statsPeriod, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton startLabel = new LabelButton("Start:");
		panel.add(startLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		startEnabled = new JCheckBox();
		startEnabled.addActionListener(e -> updateComponents());
		startLabel.addActionListener(e -> {
			startEnabled.setSelected(!startEnabled.isSelected());
			updateComponents();
		});
		panel.add(startEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		start = new JTextField(30);
		panel.add(start, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton endLabel = new LabelButton("End:");
		panel.add(endLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		endEnabled = new JCheckBox();
		endEnabled.addActionListener(e -> updateComponents());
		endLabel.addActionListener(e -> {
			endEnabled.setSelected(!endEnabled.isSelected());
			updateComponents();
		});
		panel.add(endEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		end = new JTextField(30);
		panel.add(end, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fieldLabel = new LabelButton("Field:");
		panel.add(fieldLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fieldEnabled = new JCheckBox();
		fieldEnabled.addActionListener(e -> updateComponents());
		fieldLabel.addActionListener(e -> {
			fieldEnabled.setSelected(!fieldEnabled.isSelected());
			updateComponents();
		});
		panel.add(fieldEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// field is given the settings class's FIELD_VALUES list at construction, while project at
		// 220 uses the no-argument ArrayInput.
		field = new ArrayInput(RetrieveAReplayInstanceNodeSettings.FIELD_VALUES);
		panel.add(field, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton projectLabel = new LabelButton("Project:");
		panel.add(projectLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		projectEnabled = new JCheckBox();
		projectEnabled.addActionListener(e -> updateComponents());
		projectLabel.addActionListener(e -> {
			projectEnabled.setSelected(!projectEnabled.isSelected());
			updateComponents();
		});
		panel.add(projectEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		project = new ArrayInput();
		panel.add(project, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton environmentLabel = new LabelButton("Environment:");
		panel.add(environmentLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		environmentEnabled = new JCheckBox();
		environmentEnabled.addActionListener(e -> updateComponents());
		environmentLabel.addActionListener(e -> {
			environmentEnabled.setSelected(!environmentEnabled.isSelected());
			updateComponents();
		});
		panel.add(environmentEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		environment = new JTextField(30);
		panel.add(environment, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> updateComponents());
		sortLabel.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		sort = new JTextField(30);
		panel.add(sort, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton queryLabel = new LabelButton("Query:");
		panel.add(queryLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		queryEnabled = new JCheckBox();
		queryEnabled.addActionListener(e -> updateComponents());
		queryLabel.addActionListener(e -> {
			queryEnabled.setSelected(!queryEnabled.isSelected());
			updateComponents();
		});
		panel.add(queryEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		query = new JTextField(30);
		panel.add(query, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton perPageLabel = new LabelButton("Per Page:");
		panel.add(perPageLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		perPageEnabled = new JCheckBox();
		perPageEnabled.addActionListener(e -> updateComponents());
		perPageLabel.addActionListener(e -> {
			perPageEnabled.setSelected(!perPageEnabled.isSelected());
			updateComponents();
		});
		panel.add(perPageEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner's default, minimum and maximum come from the settings constants, with a step
		// of 1. The arrow buttons stop at the bounds.
		perPage = new JSpinner(new SpinnerNumberModel(RetrieveAReplayInstanceNodeSettings.PER_PAGE_DEFAULT_VALUE, RetrieveAReplayInstanceNodeSettings.PER_PAGE_MINIMUM_VALUE, RetrieveAReplayInstanceNodeSettings.PER_PAGE_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(perPage, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cursorLabel = new LabelButton("Cursor:");
		panel.add(cursorLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cursorEnabled = new JCheckBox();
		cursorEnabled.addActionListener(e -> updateComponents());
		cursorLabel.addActionListener(e -> {
			cursorEnabled.setSelected(!cursorEnabled.isSelected());
			updateComponents();
		});
		panel.add(cursorEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cursor = new JTextField(30);
		panel.add(cursor, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Placeholder for column 1, because the result format is always used and has no checkbox.
		panel.add(new JLabel(), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The list renderer from ResponseMapper controls how each mapper is shown in the combo
		// box.
		resultFormat = new JComboBox<>(RetrieveAReplayInstanceNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Enables each optional input exactly when its checkbox is selected. The two required text
	 * fields and the result format are not touched. Disabling only greys the input out and keeps
	 * its value, which saveSettingsTo still stores.
	 */
	private void updateComponents() {
		statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
		start.setEnabled(startEnabled.isSelected());
		end.setEnabled(endEnabled.isSelected());
		field.setEnabled(fieldEnabled.isSelected());
		project.setEnabled(projectEnabled.isSelected());
		environment.setEnabled(environmentEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		query.setEnabled(queryEnabled.isSelected());
		perPage.setEnabled(perPageEnabled.isSelected());
		cursor.setEnabled(cursorEnabled.isSelected());
	}

	/**
	 * Copies all widgets into nodeSettings, including the text of disabled inputs, so a value
	 * survives being switched off and on again. validateSettings runs before anything is written,
	 * so an invalid configuration throws InvalidSettingsException and this method leaves the
	 * passed settings unwritten.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.replayId(replayId.getText());
		nodeSettings.statsPeriod(statsPeriod.getText());
		nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
		nodeSettings.start(start.getText());
		nodeSettings.startEnabled(startEnabled.isSelected());
		nodeSettings.end(end.getText());
		nodeSettings.endEnabled(endEnabled.isSelected());
		nodeSettings.field(field.getValues());
		nodeSettings.fieldEnabled(fieldEnabled.isSelected());
		nodeSettings.project(project.getValues());
		nodeSettings.projectEnabled(projectEnabled.isSelected());
		nodeSettings.environment(environment.getText());
		nodeSettings.environmentEnabled(environmentEnabled.isSelected());
		nodeSettings.sort(sort.getText());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		// The cast unboxes through Integer, so the spinner model must hold Integer values or this
		// line throws ClassCastException.
		nodeSettings.perPage((int) perPage.getValue());
		nodeSettings.perPageEnabled(perPageEnabled.isSelected());
		nodeSettings.cursor(cursor.getText());
		nodeSettings.cursorEnabled(cursorEnabled.isSelected());
		// Stores only the mapper's identifier string. Loading turns it back into a mapper through
		// getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// nodeSettings must be loaded before the widgets are filled, because every following line
		// reads from it.
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		replayId.setText(nodeSettings.replayId());
		statsPeriod.setText(nodeSettings.statsPeriod());
		statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
		start.setText(nodeSettings.start());
		startEnabled.setSelected(nodeSettings.startEnabled());
		end.setText(nodeSettings.end());
		endEnabled.setSelected(nodeSettings.endEnabled());
		field.setValues(nodeSettings.field());
		fieldEnabled.setSelected(nodeSettings.fieldEnabled());
		project.setValues(nodeSettings.project());
		projectEnabled.setSelected(nodeSettings.projectEnabled());
		environment.setText(nodeSettings.environment());
		environmentEnabled.setSelected(nodeSettings.environmentEnabled());
		sort.setText(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		perPage.setValue(nodeSettings.perPage());
		perPageEnabled.setSelected(nodeSettings.perPageEnabled());
		cursor.setText(nodeSettings.cursor());
		cursorEnabled.setSelected(nodeSettings.cursorEnabled());
		// JComboBox only changes its selection when the given mapper equals one of the items in
		// the list. Otherwise the previous selection stays.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed at the end because the setSelected calls above fire no action events, so without
		// it the inputs' enabled state would not match the loaded flags.
		updateComponents();
	}
}
