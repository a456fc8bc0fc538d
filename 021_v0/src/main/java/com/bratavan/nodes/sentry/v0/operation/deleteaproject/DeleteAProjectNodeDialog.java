/*
 * Builds the Swing options tab for the project-deletion node and moves values between its three
 * input components and a DeleteAProjectNodeSettings instance. KNIME calls loadSettingsFrom to fill
 * the two text fields and the format combo box from stored settings. It calls saveSettingsTo to
 * copy the components back, validate them and write them out, so each save overwrites all three
 * values that the last load set.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaproject;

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
 * <code>NodeDialog</code> for the "Delete A Project" Node.
 *
 */
class DeleteAProjectNodeDialog extends NodeDialogPane {

	/**
	 * Working copy owned by the dialog, separate from the model's instance; values reach the model
	 * only through the NodeSettings written in saveSettingsTo.
	 */
	private final DeleteAProjectNodeSettings nodeSettings;

	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JComboBox<ResponseMapper> resultFormat;
	
	DeleteAProjectNodeDialog() {
		nodeSettings = new DeleteAProjectNodeSettings();
		
		Component optionsPanel = createOptionsPanel();
		addTab("Options", optionsPanel);
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// All three rows share one constraints object. Each row resets gridx to 0, puts an
		// east-anchored label in column 0 and an empty spacer label in column 1, then puts a field
		// in column 2 that takes all extra width (weightx 1, horizontal fill); gridy++ then moves
		// to the next row.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
		panel.add(organizationLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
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
		LabelButton projectLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		projectIdOrSlug = new JTextField(30);
		panel.add(projectIdOrSlug, c);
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
		// The combo box lists exactly the entries of MAPPERS, so a selected entry's identifier
		// resolves back to that same mapper in getResponseMapper.
		resultFormat = new JComboBox<>(DeleteAProjectNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;					
	}

	private void updateComponents() {
		
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
		nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		// Validating before writing makes the dialog refuse to apply while either text field is
		// empty, because the thrown InvalidSettingsException stops the save before anything is
		// written.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);		
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		// getResponseMapper throws NoSuchElementException when the stored identifier matches no
		// entry in MAPPERS, so in that case loading fails before the selection changes.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
