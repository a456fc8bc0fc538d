/*
 * Builds a one-tab Swing form for the node's request parameters and copies values between its
 * widgets and a settings object. createOptionsPanel lays out one grid row per parameter. Each row
 * has a clickable label, then an enable checkbox or an empty placeholder, then the input widget.
 * Every enable checkbox and its label lead to updateComponents, which greys out the input of each
 * parameter that is switched off. saveSettingsTo copies all widgets into nodeSettings, validates
 * and writes them; loadSettingsFrom does the reverse and ends with updateComponents so the enabled
 * states match the loaded flags.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationsrelease;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RetrieveAnOrganizationsReleaseNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object shared by saveSettingsTo and loadSettingsFrom; it holds whatever was
	 * last loaded or saved, and the widgets, not this object, are the live state while the dialog
	 * is open.
	 */
	private final RetrieveAnOrganizationsReleaseNodeSettings nodeSettings = new RetrieveAnOrganizationsReleaseNodeSettings();

	/**
	 * Organization and version have no enable checkbox, so they are always editable and always
	 * saved as typed.
	 */
	private JTextField organizationIdOrSlug;

	private JTextField version;

	/**
	 * Each optional value widget is paired with an Enabled checkbox; the checkbox only greys the
	 * widget out, and the widget's value is still saved while it is disabled.
	 */
	private JTextField projectId;

	private JCheckBox projectIdEnabled;

	/**
	 * The selection of this checkbox is the boolean parameter value itself; whether the parameter
	 * is sent at all is decided by healthEnabled.
	 */
	private JCheckBox health;

	private JCheckBox healthEnabled;

	private JCheckBox adoptionStages;

	private JCheckBox adoptionStagesEnabled;

	/**
	 * The choice lists for this and the other String combo boxes come from the constant arrays on
	 * the settings class, and the selection is saved as a plain String.
	 */
	private JComboBox<String> summaryStatsPeriod;

	private JCheckBox summaryStatsPeriodEnabled;

	private JComboBox<String> healthStatsPeriod;

	private JCheckBox healthStatsPeriodEnabled;

	private JComboBox<String> sort;

	private JCheckBox sortEnabled;

	private JComboBox<String> status;

	private JCheckBox statusEnabled;

	private JTextField query;

	private JCheckBox queryEnabled;

	/**
	 * Holds ResponseMapper objects rather than strings; only the chosen mapper's identifier is
	 * saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	RetrieveAnOrganizationsReleaseNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * One GridBagConstraints object c is reused for every row, so each row first resets gridx,
	 * weightx, fill and anchor before adding widgets. Column 0 holds the right-aligned label,
	 * column 1 the checkbox or placeholder, and column 2 the input, which alone gets weightx 1.0
	 * and stretches horizontally. gridy is increased once at the end of each row.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label0 = new LabelButton("Organization Id or Slug:");
		panel.add(label0, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills column 1 in rows without an enable checkbox, so the inputs of all
		// rows stay aligned in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label1 = new LabelButton("Version:");
		panel.add(label1, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		version = new JTextField(30);
		panel.add(version, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label2 = new LabelButton("Project Id:");
		panel.add(label2, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		projectIdEnabled = new JCheckBox();
		// Ticking the checkbox directly raises an action event, so the input is enabled or
		// disabled at once.
		projectIdEnabled.addActionListener(e -> {
			updateComponents();
		});
		// Clicking the label toggles the checkbox through setSelected, which in Swing raises no
		// action event, so updateComponents has to be called here explicitly.
		label2.addActionListener(e -> {
			projectIdEnabled.setSelected(!projectIdEnabled.isSelected());
			updateComponents();
		});
		panel.add(projectIdEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectId = new JTextField(30);
		panel.add(projectId, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label3 = new LabelButton("Health:");
		panel.add(label3, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		healthEnabled = new JCheckBox();
		healthEnabled.addActionListener(e -> {
			updateComponents();
		});
		label3.addActionListener(e -> {
			healthEnabled.setSelected(!healthEnabled.isSelected());
			updateComponents();
		});
		panel.add(healthEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Labelled "true" because a ticked box sends health=true and an unticked one sends
		// health=false, provided healthEnabled is ticked.
		health = new JCheckBox("true");
		panel.add(health, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label4 = new LabelButton("Adoption Stages:");
		panel.add(label4, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		adoptionStagesEnabled = new JCheckBox();
		adoptionStagesEnabled.addActionListener(e -> {
			updateComponents();
		});
		label4.addActionListener(e -> {
			adoptionStagesEnabled.setSelected(!adoptionStagesEnabled.isSelected());
			updateComponents();
		});
		panel.add(adoptionStagesEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		adoptionStages = new JCheckBox("true");
		panel.add(adoptionStages, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label5 = new LabelButton("Summary Stats Period:");
		panel.add(label5, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		summaryStatsPeriodEnabled = new JCheckBox();
		summaryStatsPeriodEnabled.addActionListener(e -> {
			updateComponents();
		});
		label5.addActionListener(e -> {
			summaryStatsPeriodEnabled.setSelected(!summaryStatsPeriodEnabled.isSelected());
			updateComponents();
		});
		panel.add(summaryStatsPeriodEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box is not editable, so only entries from SUMMARY_STATS_PERIOD_VALUES can be
		// chosen.
		summaryStatsPeriod = new JComboBox<>(RetrieveAnOrganizationsReleaseNodeSettings.SUMMARY_STATS_PERIOD_VALUES);
		panel.add(summaryStatsPeriod, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label6 = new LabelButton("Health Stats Period:");
		panel.add(label6, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		healthStatsPeriodEnabled = new JCheckBox();
		healthStatsPeriodEnabled.addActionListener(e -> {
			updateComponents();
		});
		label6.addActionListener(e -> {
			healthStatsPeriodEnabled.setSelected(!healthStatsPeriodEnabled.isSelected());
			updateComponents();
		});
		panel.add(healthStatsPeriodEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		healthStatsPeriod = new JComboBox<>(RetrieveAnOrganizationsReleaseNodeSettings.HEALTH_STATS_PERIOD_VALUES);
		panel.add(healthStatsPeriod, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label7 = new LabelButton("Sort:");
		panel.add(label7, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> {
			updateComponents();
		});
		label7.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		sort = new JComboBox<>(RetrieveAnOrganizationsReleaseNodeSettings.SORT_VALUES);
		panel.add(sort, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label8 = new LabelButton("Status:");
		panel.add(label8, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		statusEnabled = new JCheckBox();
		statusEnabled.addActionListener(e -> {
			updateComponents();
		});
		label8.addActionListener(e -> {
			statusEnabled.setSelected(!statusEnabled.isSelected());
			updateComponents();
		});
		panel.add(statusEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		status = new JComboBox<>(RetrieveAnOrganizationsReleaseNodeSettings.STATUS_VALUES);
		panel.add(status, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label9 = new LabelButton("Query:");
		panel.add(label9, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		queryEnabled = new JCheckBox();
		queryEnabled.addActionListener(e -> {
			updateComponents();
		});
		label9.addActionListener(e -> {
			queryEnabled.setSelected(!queryEnabled.isSelected());
			updateComponents();
		});
		panel.add(queryEnabled, c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		query = new JTextField(30);
		panel.add(query, c);
		c.gridy++;

		// result format
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(RetrieveAnOrganizationsReleaseNodeSettings.MAPPERS);
		// The custom renderer draws the ResponseMapper objects in the list, which otherwise would
		// be shown through their toString.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		// updateComponents is not called here, so all inputs start enabled until loadSettingsFrom
		// sets the flags and syncs them.
		return panel;
	}

	/**
	 * Only changes whether each of the eight optional inputs is editable, following its checkbox;
	 * values are left alone. The required fields and resultFormat are never touched here.
	 */
	private void updateComponents() {
		projectId.setEnabled(projectIdEnabled.isSelected());
		health.setEnabled(healthEnabled.isSelected());
		adoptionStages.setEnabled(adoptionStagesEnabled.isSelected());
		summaryStatsPeriod.setEnabled(summaryStatsPeriodEnabled.isSelected());
		healthStatsPeriod.setEnabled(healthStatsPeriodEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		status.setEnabled(statusEnabled.isSelected());
		query.setEnabled(queryEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.version(version.getText());
		nodeSettings.projectId(projectId.getText());
		nodeSettings.projectIdEnabled(projectIdEnabled.isSelected());
		nodeSettings.health(health.isSelected());
		nodeSettings.healthEnabled(healthEnabled.isSelected());
		nodeSettings.adoptionStages(adoptionStages.isSelected());
		nodeSettings.adoptionStagesEnabled(adoptionStagesEnabled.isSelected());
		nodeSettings.summaryStatsPeriod((String) summaryStatsPeriod.getSelectedItem());
		nodeSettings.summaryStatsPeriodEnabled(summaryStatsPeriodEnabled.isSelected());
		nodeSettings.healthStatsPeriod((String) healthStatsPeriod.getSelectedItem());
		nodeSettings.healthStatsPeriodEnabled(healthStatsPeriodEnabled.isSelected());
		nodeSettings.sort((String) sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.status((String) status.getSelectedItem());
		nodeSettings.statusEnabled(statusEnabled.isSelected());
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		version.setText(nodeSettings.version());
		projectId.setText(nodeSettings.projectId());
		projectIdEnabled.setSelected(nodeSettings.projectIdEnabled());
		health.setSelected(nodeSettings.health());
		healthEnabled.setSelected(nodeSettings.healthEnabled());
		adoptionStages.setSelected(nodeSettings.adoptionStages());
		adoptionStagesEnabled.setSelected(nodeSettings.adoptionStagesEnabled());
		summaryStatsPeriod.setSelectedItem(nodeSettings.summaryStatsPeriod());
		summaryStatsPeriodEnabled.setSelected(nodeSettings.summaryStatsPeriodEnabled());
		healthStatsPeriod.setSelectedItem(nodeSettings.healthStatsPeriod());
		healthStatsPeriodEnabled.setSelected(nodeSettings.healthStatsPeriodEnabled());
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		status.setSelectedItem(nodeSettings.status());
		statusEnabled.setSelected(nodeSettings.statusEnabled());
		query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Runs last, after every Enabled checkbox has been set, because setSelected raises no
		// action event and the inputs would otherwise keep stale enabled states.
		updateComponents();
	}

}
