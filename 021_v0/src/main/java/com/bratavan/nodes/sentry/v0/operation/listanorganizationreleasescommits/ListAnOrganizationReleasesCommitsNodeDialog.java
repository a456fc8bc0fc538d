/*
 * Swing dialog that edits the organization id or slug, the release version and the result format
 * as three grid rows. Its own settings object is a staging copy: loadSettingsFrom reads stored
 * settings into it and fills the widgets, while saveSettingsTo copies the widgets back, validates
 * them and writes them out.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationreleasescommits;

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

/**
 * <code>NodeDialog</code> for the "ListAnOrganizationReleasesCommits" Node.
 *
 */
class ListAnOrganizationReleasesCommitsNodeDialog extends NodeDialogPane {
	
	/**
	 * New dialog pane for configuring the node. The dialog created here will
	 * show up when double clicking on a node in KNIME Analytics Platform.
	 */
	ListAnOrganizationReleasesCommitsNodeDialog() {
		super();
		
		// Field initializers such as nodeSettings have already run at this point, and
		// createOptionsPanel assigns the three widget fields that both settings methods later
		// read.
		final Component optionsPanel = createOptionsPanel();
		addTab("Options", optionsPanel);
	}
	
	/**
	 * Separate from the model's settings object; it only carries values between the widgets and
	 * the settings store.
	 */
	private final ListAnOrganizationReleasesCommitsNodeSettings nodeSettings = new ListAnOrganizationReleasesCommitsNodeSettings();
	
	private JTextField organizationIdOrSlug;
	private JTextField version;
	private JComboBox<ResponseMapper> resultFormat;



	private Component createOptionsPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		// Each row uses three columns: a right-aligned label in column 0, an empty spacer label in
		// column 1, and the input in column 2, which alone gets weightx 1 so it takes the extra
		// width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationIdOrSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		organizationIdOrSlug = new JTextField(30);
		panel.add(organizationIdOrSlug, c);

		// One constraints object is reused for every cell, so gridx, weightx, fill and anchor must
		// be reset here or the new label would inherit the previous field's values.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		final LabelButton versionLabel = new LabelButton("Version:");
		panel.add(versionLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		version = new JTextField(30);
		panel.add(version, c);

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
		// Mappers are offered in MAPPERS order, so the first, table-building mapper is selected
		// until loadSettingsFrom picks the stored one.
		resultFormat = new JComboBox<>(ListAnOrganizationReleasesCommitsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.version(version.getText());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		

		// Validation runs before writing, so an empty id, version or format raises
		// InvalidSettingsException and nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		version.setText(nodeSettings.version());
		// getResponseMapper turns the stored identifier back into a mapper object and throws if no
		// mapper in MAPPERS has that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());



		updateComponents();
	}
	
}
