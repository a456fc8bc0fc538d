package com.bratavan.nodes.sentry.v0.operation.retrieveownershipconfigurationforaproject;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

// This is the preferences dialog which is used in KNIME Analytics Platform to configure the node.
class RetrieveOwnershipConfigurationForAProjectNodeDialog extends NodeDialogPane {
	// The model that stores the preferences is initialized with the default values.
	// This ensures that values are defined even if the user changes only a few preferences.
	private final RetrieveOwnershipConfigurationForAProjectNodeSettings nodeSettings = new RetrieveOwnershipConfigurationForAProjectNodeSettings();
	
	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	/**
	 * The combo holds ResponseMapper objects, but the settings keep only the mapper's identifier
	 * string.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	RetrieveOwnershipConfigurationForAProjectNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row puts a label in column 0 anchored east, an empty spacer in column 1, and the input
	 * in column 2, which takes all extra width. One constraints object is reused, so every row
	 * must reset gridx, weightx, fill and anchor.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0. ;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationIdLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label keeps the three-column grid even though the middle column shows nothing.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0. ;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton projectIdLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
		c.gridy++;
		
		c.gridx = 0;
		c.weightx = 0. ;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(RetrieveOwnershipConfigurationForAProjectNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		return panel;
	}

	/**
	 * This runs after loading. It is empty because no field depends on another.
	 */
	private void updateComponents() {
		// No components depend on other settings, so there is nothing to update.
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Save user provided settings to the settings object. These are loaded and used when the node is configured or executed.
		
		// Parameters
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		
		// Only the identifier is stored. getResponseMapper later finds the mapper again by
		// comparing identifiers.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before saving, so an empty organization or project makes the save throw
		// and stops the dialog from applying.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// load settings from the node settings into the dialog
		// Initialize the dialog elements with their previous values (or defaults, if the dialog is newly opened)

		nodeSettings.loadSettingsFrom(settings);
		
		// A null setting clears the field, because setText(null) leaves an empty document.
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		// The mapper comes from the same MAPPERS array that fills the combo, so the combo can
		// match it. If the stored identifier matches no mapper, getResponseMapper throws
		// NoSuchElementException here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
