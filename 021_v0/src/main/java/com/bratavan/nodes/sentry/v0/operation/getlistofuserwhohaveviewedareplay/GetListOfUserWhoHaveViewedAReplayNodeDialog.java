/*
 * Builds the node's options dialog, with text fields for the organization, project and replay path
 * values and a combo box choosing how the HTTP response becomes a table. loadSettingsFrom reads
 * the stored settings into a private settings object and copies its values into the widgets.
 * saveSettingsTo copies the widget values back, validates them and only then writes them out, so
 * an empty field stops the dialog from saving. The combo box holds the mapper objects from the
 * shared MAPPERS array, while the settings store only a mapper's identifier and resolve it back to
 * an element of that same array.
 */
package com.bratavan.nodes.sentry.v0.operation.getlistofuserwhohaveviewedareplay;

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

class GetListOfUserWhoHaveViewedAReplayNodeDialog extends NodeDialogPane {

	/**
	 * Settings instance owned by the dialog, used only to move values between the framework's
	 * settings and the widgets; the node model keeps its own separate instance.
	 */
	private final GetListOfUserWhoHaveViewedAReplayNodeSettings nodeSettings = new GetListOfUserWhoHaveViewedAReplayNodeSettings();

	private JTextField organizationIdOrSlug;
	private JTextField projectIdOrSlug;
	private JTextField replayId;
	private JComboBox<ResponseMapper> resultFormat;

	GetListOfUserWhoHaveViewedAReplayNodeDialog() {
		
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out four rows of three columns: a right-aligned label, an empty spacer label, and an
	 * input that takes all extra width (weightx 1, horizontal fill); after each row the
	 * constraints go back to column 0, no weight, no fill and east anchor so the next label lines
	 * up.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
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
		// Empty label filling the middle column; every row has one so the inputs in the third
		// column stay aligned.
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
	
		final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
		panel.add(projectIdOrSlugLabel, c);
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
	
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Items are the mapper instances themselves rather than identifier strings; the
		// ResponseMapper renderer decides how each is shown in the list.
		resultFormat = new JComboBox<>(GetListOfUserWhoHaveViewedAReplayNodeSettings.MAPPERS);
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
		nodeSettings.replayId(replayId.getText());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
		projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
		replayId.setText(nodeSettings.replayId());
		// getResponseMapper returns an element of the same MAPPERS array the combo was filled
		// from, so the matching entry is selected; an identifier that matches no mapper makes it
		// throw NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
