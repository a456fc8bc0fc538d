/*
 * Shows the node's settings dialog and moves values between its Swing widgets and a
 * RetrieveATeamNodeSettings instance. createOptionsPanel builds one grid row per setting. The
 * optional expand and collapse fields each get a checkbox, and updateComponents keeps each field's
 * enabled state in step with its checkbox. The framework calls loadSettingsFrom to copy stored
 * settings into the widgets. It calls saveSettingsTo to copy them back, then validate and persist
 * them.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveateam;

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
 * The settings dialog of the node.
 */
@SuppressWarnings("serial")
class RetrieveATeamNodeDialog extends NodeDialogPane {

	/**
	 * Working copy of the settings, separate from the model's instance. saveSettingsTo fills it
	 * from the widgets and loadSettingsFrom reads it back into them.
	 */
	private final RetrieveATeamNodeSettings nodeSettings = new RetrieveATeamNodeSettings();

	private JTextField organizationIdOrSlug;

	private JTextField teamIdOrSlug;

	private JTextField expand;

	/**
	 * When unchecked, the expand field is disabled and the model sends no expand query parameter.
	 * The typed text is still stored.
	 */
	private JCheckBox expandEnabled;

	private JTextField collapse;

	private JCheckBox collapseEnabled;

	/**
	 * Built from RetrieveATeamNodeSettings.MAPPERS, so loadSettingsFrom can select the stored
	 * mapper using the same object instance.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Creates a new dialog.
	 */
	RetrieveATeamNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Builds a three-column grid with one row per setting: a right-aligned label, an optional
	 * checkbox, and a field that takes all extra width (weightx 1, horizontal fill). Each row
	 * resets gridx, weightx, fill and anchor because the constraints object is reused.
	 */
	private Component createOptionsPanel() {
		final var p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// first row
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		p.add(organizationIdOrSlugLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the checkbox column, so this text field stays in the third column,
		// aligned with the rows that do have checkboxes.
		p.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		p.add(organizationIdOrSlug, c);
		
		// second row
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var teamIdOrSlugLabel = new LabelButton("Team Id or Slug:");
		p.add(teamIdOrSlugLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		teamIdOrSlug = new JTextField(30);
		p.add(teamIdOrSlug, c);
		
		// third row
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var expandLabel = new LabelButton("Expand:");
		p.add(expandLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		expandEnabled = new JCheckBox();
		expandEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox. setSelected fires no action event, so
		// updateComponents is called directly.
		expandLabel.addActionListener(e -> {
			expandEnabled.setSelected(!expandEnabled.isSelected());
			updateComponents();
		});
		p.add(expandEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		expand = new JTextField(30);
		p.add(expand, c);
		
		// fourth row
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var collapseLabel = new LabelButton("Collapse:");
		p.add(collapseLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		collapseEnabled = new JCheckBox();
		collapseEnabled.addActionListener(e -> updateComponents());
		collapseLabel.addActionListener(e -> {
			collapseEnabled.setSelected(!collapseEnabled.isSelected());
			updateComponents();
		});
		p.add(collapseEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		collapse = new JTextField(30);
		p.add(collapse, c);
		
		// result row
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		p.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box shows the mappers in array order, so MAPPERS[0] is the first entry.
		resultFormat = new JComboBox<>(RetrieveATeamNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		p.add(resultFormat, c);		
		c.gridy++;

		return p;
	}

	/**
	 * Enables each optional text field only while its checkbox is selected. It must run after any
	 * checkbox change, whether made by the user or by loading.
	 */
	private void updateComponents() {
		expand.setEnabled(expandEnabled.isSelected());
		collapse.setEnabled(collapseEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.teamIdOrSlug(teamIdOrSlug.getText());
		nodeSettings.expand(expand.getText());
		nodeSettings.expandEnabled(expandEnabled.isSelected());
		nodeSettings.collapse(collapse.getText());
		nodeSettings.collapseEnabled(collapseEnabled.isSelected());
		// getSelectedItem returns Object, hence the cast. Only the mapper's identifier string is
		// stored.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before persisting, so a blank organization or team makes this method
		// throw and no settings are written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
		expand.setText(nodeSettings.expand());
		expandEnabled.setSelected(nodeSettings.expandEnabled());
		collapse.setText(nodeSettings.collapse());
		collapseEnabled.setSelected(nodeSettings.collapseEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Needed because the setSelected calls above trigger no action listeners, so otherwise the
		// fields would keep their earlier enabled state.
		updateComponents();
	}
}
