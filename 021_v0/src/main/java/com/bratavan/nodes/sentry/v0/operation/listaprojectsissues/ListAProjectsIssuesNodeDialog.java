/*
 * Builds the node's Options tab as a grid of rows, one per request parameter, each with a label, a
 * checkbox column and an input widget. It also copies values between those widgets and a settings
 * object. Organization, project and result format are always sent, so their checkbox cell holds an
 * empty placeholder. Stats period, short id lookup, query and cursor each get an enable checkbox,
 * and updateComponents greys out an input whose checkbox is clear. Saving copies every widget into
 * nodeSettings, validates, then writes it out. Loading runs the other way and ends with
 * updateComponents so enabled states match the loaded flags.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissues;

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

/**
 * <code>NodeDialog</code> for the "ListAProjectsIssues" Node.
 */
class ListAProjectsIssuesNodeDialog extends NodeDialogPane {

	/**
	 * Working copy shared by both directions: saveSettingsTo fills it from the widgets before
	 * writing, and loadSettingsFrom fills it from the stored settings before pushing values into
	 * the widgets.
	 */
	private final ListAProjectsIssuesNodeSettings nodeSettings = new ListAProjectsIssuesNodeSettings();

	private JTextField organizationIdOrSlug;

	private JTextField projectIdOrSlug;

	private JTextField statsPeriod;

	private JCheckBox statsPeriodEnabled;

	/**
	 * Holds the value sent for this parameter through its selected state, while
	 * shortIdLookupEnabled below only decides whether the value is sent at all.
	 */
	private JCheckBox shortIdLookup;

	private JCheckBox shortIdLookupEnabled;

	private JTextField query;

	private JCheckBox queryEnabled;

	private JTextField cursor;

	private JCheckBox cursorEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	ListAProjectsIssuesNodeDialog() {
		// Create the options tab.
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so any field a cell does not set keeps
		// the value left by the previous cell.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// First component row.
		c.gridy = 0;

		// Label.
		c.gridx = 0;
		// Reset needed because the previous row's input cell left weightx at 1 and fill at
		// HORIZONTAL; without it the label column would stretch.
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationLabel, c);

		// Placeholder for the checkbox.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty label keeps the three-column grid aligned for a row that has no enable checkbox.
		panel.add(new JLabel(""), c);

		// Parameter component.
		c.gridx++;
		// Only the input column gets a nonzero weight, so all extra width goes to the input
		// widgets.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		// New component row.
		c.gridy++;

		// Label.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectLabel, c);

		// Placeholder for the checkbox.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		// Parameter component.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);

		// New component row.
		c.gridy++;

		// Label.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
		panel.add(statsPeriodLabel, c);

		// Checkbox for parameter.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		statsPeriodEnabled = new JCheckBox();
		statsPeriodEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox by hand. JCheckBox.setSelected fires no
		// ActionEvent, so updateComponents must be called here or the input's enabled state would
		// lag behind.
		statsPeriodLabel.addActionListener(e -> {
			statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
			updateComponents();
		});
		panel.add(statsPeriodEnabled, c);

		// Parameter component.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		statsPeriod = new JTextField(30);
		panel.add(statsPeriod, c);

		// New component row.
		c.gridy++;

		// Label.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton shortIdLookupLabel = new LabelButton("Short Id Lookup:");
		panel.add(shortIdLookupLabel, c);

		// Checkbox for parameter.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		shortIdLookupEnabled = new JCheckBox();
		shortIdLookupEnabled.addActionListener(e -> updateComponents());
		shortIdLookupLabel.addActionListener(e -> {
			shortIdLookupEnabled.setSelected(!shortIdLookupEnabled.isSelected());
			updateComponents();
		});
		panel.add(shortIdLookupEnabled, c);

		// Parameter component.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The caption "true" is only display text; the selected state is what saveSettingsTo
		// stores.
		shortIdLookup = new JCheckBox("true");
		panel.add(shortIdLookup, c);

		// New component row.
		c.gridy++;

		// Label.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton queryLabel = new LabelButton("Query:");
		panel.add(queryLabel, c);

		// Checkbox for parameter.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		queryEnabled = new JCheckBox();
		queryEnabled.addActionListener(e -> updateComponents());
		queryLabel.addActionListener(e -> {
			queryEnabled.setSelected(!queryEnabled.isSelected());
			updateComponents();
		});
		panel.add(queryEnabled, c);

		// Parameter component.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		query = new JTextField(30);
		panel.add(query, c);

		// New component row.
		c.gridy++;

		// Label.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton cursorLabel = new LabelButton("Cursor:");
		panel.add(cursorLabel, c);

		// Checkbox for parameter.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		cursorEnabled = new JCheckBox();
		cursorEnabled.addActionListener(e -> updateComponents());
		cursorLabel.addActionListener(e -> {
			cursorEnabled.setSelected(!cursorEnabled.isSelected());
			updateComponents();
		});
		panel.add(cursorEnabled, c);

		// Parameter component.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		cursor = new JTextField(30);
		panel.add(cursor, c);

		// New component row.
		c.gridy++;

		// Label.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		// Placeholder for the checkbox.
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		// Parameter component.
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The entries come from the MAPPERS array, and the custom renderer decides how each
		// ResponseMapper is shown in the list.
		resultFormat = new JComboBox<>(ListAProjectsIssuesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		// New component row.
		c.gridy++;

		return panel;
	}

	/**
	 * Disabling only greys out the widget. Its text or state is still saved by saveSettingsTo, and
	 * it is the matching enabled flag that decides whether the model sends the parameter.
	 */
	private void updateComponents() {
		statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
		shortIdLookup.setEnabled(shortIdLookupEnabled.isSelected());
		query.setEnabled(queryEnabled.isSelected());
		cursor.setEnabled(cursorEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());

		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());

		nodeSettings.statsPeriod(statsPeriod.getText());

		nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());

		nodeSettings.shortIdLookup(shortIdLookup.isSelected());

		nodeSettings.shortIdLookupEnabled(shortIdLookupEnabled.isSelected());

		nodeSettings.query(query.getText());

		nodeSettings.queryEnabled(queryEnabled.isSelected());

		nodeSettings.cursor(cursor.getText());

		nodeSettings.cursorEnabled(cursorEnabled.isSelected());

		// Only the mapper's identifier is stored. loadSettingsFrom turns it back into a mapper
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Perform final validation of the settings.
		nodeSettings.validateSettings();
		// Runs only if validateSettings returned normally; an InvalidSettingsException from it
		// ends the method before anything is written to settings.
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {

		// Must come first, because every widget below reads its value from nodeSettings.
		nodeSettings.loadSettingsFrom(settings);

		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());

		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());

		statsPeriod.setText(nodeSettings.statsPeriod());

		statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());

		shortIdLookup.setSelected(nodeSettings.shortIdLookup());

		shortIdLookupEnabled.setSelected(nodeSettings.shortIdLookupEnabled());

		query.setText(nodeSettings.query());

		queryEnabled.setSelected(nodeSettings.queryEnabled());

		cursor.setText(nodeSettings.cursor());

		cursorEnabled.setSelected(nodeSettings.cursorEnabled());

		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// The setSelected calls above fire no ActionEvents, so the enable listeners never ran.
		// Without this call, inputs would keep the enabled state from before the load.
		updateComponents();
	}

}
