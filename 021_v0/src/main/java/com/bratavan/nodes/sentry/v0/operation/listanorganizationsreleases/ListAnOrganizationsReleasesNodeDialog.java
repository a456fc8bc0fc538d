/*
 * Builds the Swing options tab for the organization-releases node and copies values between its
 * widgets and a ListAnOrganizationsReleasesNodeSettings instance. The panel is a three-column
 * GridBagLayout grid: a label, an optional enable checkbox, and the input. Loading reads settings
 * into the instance and then into the widgets. Saving copies the widgets into the instance,
 * validates it and only then writes it out. updateComponents keeps the query field enabled exactly
 * when its checkbox is ticked.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleases;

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

class ListAnOrganizationsReleasesNodeDialog extends NodeDialogPane {

	/**
	 * Scratch settings object used by both load and save; between those calls the widgets, not
	 * this object, hold the values.
	 */
	private final ListAnOrganizationsReleasesNodeSettings nodeSettings = new ListAnOrganizationsReleasesNodeSettings();

	private JTextField organizationIdOrSlug;
	private JTextField query;
	private JCheckBox queryEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	ListAnOrganizationsReleasesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each row resets gridx to 0 and uses a right-aligned label with no extra weight. Only the
		// third column grows (weightx 1.0, horizontal fill), so the inputs take the spare width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column for a required field, keeping the inputs of all
		// rows in column 2.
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
		final LabelButton queryLabel = new LabelButton("Query:");
		panel.add(queryLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		queryEnabled = new JCheckBox();
		queryEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox by hand. setSelected fires no action event, so
		// updateComponents has to be called here as well.
		queryLabel.addActionListener(e -> {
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
		// The combo box holds the MAPPERS instances themselves, and the renderer decides how each
		// one is shown.
		resultFormat = new JComboBox<>(ListAnOrganizationsReleasesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
		query.setEnabled(queryEnabled.isSelected());
	}

	/**
	 * Copies every widget into nodeSettings before validating, so an empty organization field
	 * throws InvalidSettingsException and nothing is written to settings. The query text is saved
	 * even when its checkbox is off.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		// The selected item is cast and dereferenced, so the combo box must have a selection.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		// getResponseMapper returns one of the MAPPERS instances, so setSelectedItem finds it
		// among the items. An unknown stored identifier throws NoSuchElementException here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs after the checkbox is restored, so the query field's enabled state matches the
		// loaded flag.
		updateComponents();
	}
}
