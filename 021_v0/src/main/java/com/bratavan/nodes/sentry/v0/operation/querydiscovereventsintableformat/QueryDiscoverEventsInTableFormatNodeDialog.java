/*
 * Builds the single "Options" tab of the node's configuration dialog as a three-column grid, one
 * row per request parameter. Organization, field and result format are always active; every other
 * parameter has a checkbox that turns its input on or off through updateComponents. Loading and
 * saving both pass through the shared nodeSettings object: loadSettingsFrom copies stored values
 * into the widgets, and saveSettingsTo copies widget values back, validates them and writes them
 * out. Every widget is created by createOptionsPanel, which the constructor runs, so the fields
 * are non-null before any load or save.
 */
package com.bratavan.nodes.sentry.v0.operation.querydiscovereventsintableformat;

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

class QueryDiscoverEventsInTableFormatNodeDialog extends NodeDialogPane {

	/**
	 * Intermediate buffer between the widgets and the KNIME settings. Both load and save reuse it,
	 * so it always holds the last values loaded or saved.
	 */
	private final QueryDiscoverEventsInTableFormatNodeSettings nodeSettings = new QueryDiscoverEventsInTableFormatNodeSettings();

	/**
	 * Has no checkbox, so its value is always saved and always used by the model.
	 */
	private JTextField organizationIdOrSlug;

	/**
	 * Mandatory list input. The model sends each value as a separate "field" query parameter.
	 */
	private ArrayInput field;

	private JTextField end;

	/**
	 * Each *Enabled checkbox only decides whether its companion value is sent. The value itself is
	 * saved whether the box is ticked or not.
	 */
	private JCheckBox endEnabled;

	private ArrayInput environment;

	private JCheckBox environmentEnabled;

	private ArrayInput project;

	private JCheckBox projectEnabled;

	private JTextField start;

	private JCheckBox startEnabled;

	private JTextField statsPeriod;

	private JCheckBox statsPeriodEnabled;

	/**
	 * Bounded by the PER_PAGE_* constants of the settings class.
	 */
	private JSpinner perPage;

	private JCheckBox perPageEnabled;

	private JTextField query;

	private JCheckBox queryEnabled;

	private JTextField sort;

	private JCheckBox sortEnabled;

	/**
	 * Lists the MAPPERS entries, but only the selected mapper's identifier is stored.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	QueryDiscoverEventsInTableFormatNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row follows the same pattern: a label in column 0 anchored east with no extra width, a
	 * checkbox or an empty placeholder in column 1, and the input in column 2 with weightx 1, so
	 * it takes all spare width. A row ends with gridy++.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell. This is why each row resets gridx,
		// weightx, fill and anchor before adding its label, otherwise the previous row's input
		// settings would carry over.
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
		// The empty label fills column 1 on a mandatory row so that its input lines up with the
		// inputs of the rows that have checkboxes.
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
		final LabelButton fieldLabel = new LabelButton("Field:");
		panel.add(fieldLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		field = new ArrayInput();
		panel.add(field, c);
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
		// Clicking the checkbox fires an action event, which directly refreshes which inputs are
		// enabled.
		endEnabled.addActionListener(e -> updateComponents());
		// Acting on the label toggles the checkbox through setSelected, which fires no action
		// event, so the refresh has to be called here explicitly.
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
		environment = new ArrayInput();
		panel.add(environment, c);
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
		final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
		panel.add(statsPeriodLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		statsPeriodEnabled = new JCheckBox();
		statsPeriodEnabled.addActionListener(e -> updateComponents());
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
		// Uses the default, minimum and maximum values from the settings class with a step of 1.
		perPage = new JSpinner(new SpinnerNumberModel(QueryDiscoverEventsInTableFormatNodeSettings.PER_PAGE_DEFAULT_VALUE,
				QueryDiscoverEventsInTableFormatNodeSettings.PER_PAGE_MINIMUM_VALUE,
				QueryDiscoverEventsInTableFormatNodeSettings.PER_PAGE_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(perPage, c);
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
		// This label is not stored and gets no listener, because result format has no checkbox to
		// toggle.
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(QueryDiscoverEventsInTableFormatNodeSettings.MAPPERS);
		// Entries are drawn by ResponseMapper's own renderer rather than through toString.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Mirrors each checkbox into its input's enabled state. Organization, field and result format
	 * are never disabled. Call it after any programmatic setSelected, since that does not trigger
	 * the checkbox listeners.
	 */
	private void updateComponents() {
		end.setEnabled(endEnabled.isSelected());
		environment.setEnabled(environmentEnabled.isSelected());
		project.setEnabled(projectEnabled.isSelected());
		start.setEnabled(startEnabled.isSelected());
		statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
		perPage.setEnabled(perPageEnabled.isSelected());
		query.setEnabled(queryEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Values of disabled inputs are saved too, so text typed before unticking a box is kept
		// for later.
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.field(field.getValues());
		nodeSettings.end(end.getText());
		nodeSettings.endEnabled(endEnabled.isSelected());
		nodeSettings.environment(environment.getValues());
		nodeSettings.environmentEnabled(environmentEnabled.isSelected());
		nodeSettings.project(project.getValues());
		nodeSettings.projectEnabled(projectEnabled.isSelected());
		nodeSettings.start(start.getText());
		nodeSettings.startEnabled(startEnabled.isSelected());
		nodeSettings.statsPeriod(statsPeriod.getText());
		nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
		// Reads the spinner value as an Integer and unboxes it.
		nodeSettings.perPage(((Integer)perPage.getValue()).intValue());
		nodeSettings.perPageEnabled(perPageEnabled.isSelected());
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		nodeSettings.sort(sort.getText());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		// Only the identifier is persisted. getResponseMapper turns it back into a mapper object
		// on load.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before the write, so an InvalidSettingsException leaves the target
		// settings untouched and keeps the dialog open.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Reads into the shared buffer first, then fans the values out to the widgets below.
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		field.setValues(nodeSettings.field());
		end.setText(nodeSettings.end());
		endEnabled.setSelected(nodeSettings.endEnabled());
		environment.setValues(nodeSettings.environment());
		environmentEnabled.setSelected(nodeSettings.environmentEnabled());
		project.setValues(nodeSettings.project());
		projectEnabled.setSelected(nodeSettings.projectEnabled());
		start.setText(nodeSettings.start());
		startEnabled.setSelected(nodeSettings.startEnabled());
		statsPeriod.setText(nodeSettings.statsPeriod());
		statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
		perPage.setValue(Integer.valueOf(nodeSettings.perPage()));
		perPageEnabled.setSelected(nodeSettings.perPageEnabled());
		query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		sort.setText(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		// On a non-editable JComboBox this only changes the selection if the object is one of the
		// listed MAPPERS items.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because the setSelected calls above fire no action events, so the inputs' enabled
		// state would otherwise stay stale.
		updateComponents();
	}
}
