/*
 * Builds the Swing options tab for listing a team's projects and moves values between its widgets
 * and a ListATeamsProjectsNodeSettings instance. The form has four rows: organization, team, an
 * optional cursor with its enabling checkbox, and the result format. On load, the settings fill
 * the widgets and the cursor field's enabled state is synced to the checkbox. On save, the widget
 * values are copied into the settings, validated, and then written out.
 */
package com.bratavan.nodes.sentry.v0.operation.listateamsprojects;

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

class ListATeamsProjectsNodeDialog extends NodeDialogPane {

	/**
	 * Working copy used by both load and save; it holds the values last moved across, not a live
	 * view of the widgets.
	 */
	private final ListATeamsProjectsNodeSettings nodeSettings = new ListATeamsProjectsNodeSettings();

	private JTextField organizationIdOrSlug;
	private JTextField teamIdOrSlug;
	private JTextField cursor;
	/**
	 * Decides whether the cursor text is used; the text itself is still saved while the box is
	 * unticked.
	 */
	private JCheckBox cursorEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	ListATeamsProjectsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row uses three grid columns: a right-aligned label in column 0, a checkbox or empty
	 * placeholder in column 1, and a field in column 2 that takes all extra width (weightx 1). The
	 * one constraints object is reused, so each row must reset gridx, weightx, fill and anchor
	 * before adding its label.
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
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column so this field stays in column 2, lined up with
		// the cursor row.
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
		final LabelButton teamIdOrSlugLabel = new LabelButton("Team Id or Slug:");
		panel.add(teamIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		teamIdOrSlug = new JTextField(30);
		panel.add(teamIdOrSlug, c);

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
		cursorEnabled.addActionListener(e -> {
			updateComponents();
		});
		// Clicking the cursor label flips the checkbox in code. setSelected fires no action event,
		// so updateComponents must be called here as well.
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
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo offers only the entries in MAPPERS, and the renderer decides how each mapper
		// is shown.
		resultFormat = new JComboBox<>(ListATeamsProjectsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	/**
	 * Keeps the cursor field editable only while its checkbox is ticked.
	 */
	private void updateComponents() {
		cursor.setEnabled(cursorEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
		nodeSettings.cursor(cursor.getText());
		nodeSettings.cursorEnabled(cursorEnabled.isSelected());
		// Only the selected mapper's identifier is kept in the settings.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so invalid input raises InvalidSettingsException and the
		// settings are not saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
		cursor.setText(nodeSettings.cursor());
		cursorEnabled.setSelected(nodeSettings.cursorEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed because setSelected above fires no action event; without it, the cursor field
		// would keep the enabled state it had before loading.
		updateComponents();
	}
}
